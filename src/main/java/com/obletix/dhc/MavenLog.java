/*
 * Adapts a Maven plugin Log to LogService so messages reach the Maven build output; each call
 * forwards directly, with warning mapped to warn.
 */
package com.obletix.dhc;

import org.apache.maven.plugin.logging.Log;
import org.sprintapi.dhc.log.LogService;

public class MavenLog implements LogService {

    final Log log;

    public MavenLog(Log log) {
        this.log = log;
    }

    @Override
    public void info(String message) {
        log.info(message);
    }

    @Override
    public void debug(Class<?> clazz, String message) {
        // Prefix example: class ScriptRuntimeImpl with message x logs ScriptRuntimeImpl:x.
        log.debug(clazz.getSimpleName() + ":" + message);
    }

    @Override
    public void error(String message) {
        log.error(message);
    }

    public void error(String message, Throwable e) {
        log.error(message, e);
    }

    @Override
    public void warning(String message) {
        log.warn(message);
    }


}
