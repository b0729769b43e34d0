package com.obletix.dhc.util;

public final class FileSystemUtils {

    /**
     * Whether the JVM runs on Windows, whose consoles lack the Unix report markers.
     */
    public static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

    private FileSystemUtils() {
    }
}
