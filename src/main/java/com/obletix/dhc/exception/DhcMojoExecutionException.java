/*
 * Maven mojo failure whose message always starts with a fixed banner asking the user to check they
 * run the latest plugin version; both constructors prepend it before passing the text to
 * MojoExecutionException.
 */
package com.obletix.dhc.exception;

import org.apache.maven.plugin.MojoExecutionException;

public class DhcMojoExecutionException extends MojoExecutionException {

    /**
     * Opens with a newline and ends with a dashed rule, so the caller's message starts on its own
     * line.
     */
    private static final String VERSION_ERROR_MESSAGE = "\n" +
            "-----------------------------------------------------------------------\n" +
            "Please ensure that you are running the latest version of the DHC maven plugin,\n" +
            "check the available versions at http://maven.example/com/example/dhc/dhc-maven-plugin\n" +
            "-----------------------------------------------------------------------\n";

    public DhcMojoExecutionException(String message, Throwable cause) {
        super(VERSION_ERROR_MESSAGE + message, cause);
    }

    public DhcMojoExecutionException(String message) {
        super(VERSION_ERROR_MESSAGE + message);
    }

}
