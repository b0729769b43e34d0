/*
 * Adapts the DHC logging interface onto a Maven plugin Log. Warnings map to warn, fine-level
 * messages are dropped, and generic severity calls are dispatched back into this adapter.
 */
package com.obletix.dhc;

import org.apache.maven.plugin.logging.Log;
import org.sprintapi.dhc.log.LogService;

public class MavenLogService implements LogService {

    private final Log log;
    /**
     * Class given at construction and passed to each Severity when log(Severity, String)
     * dispatches.
     */
    private final Class<?> clazz;

    MavenLogService(Class<?> clazz, Log log) {
        this.clazz = clazz;
        this.log = log;
    }

    @Override
    public void info(String msg) {
        log.info(msg);
    }

    public void debug(Class<?> source, String msg) {
        log.debug(msg);
    }

    public void debug(Class<?> source, String msg, Throwable e) {
        log.debug(msg, e);
    }

    public void fine(Class<?> source, String msg) {
        // silently discarded
    }

    @Override
    public void error(String msg) {
        log.error(msg);

    }

    @Override
    public void error(String msg, Throwable e) {
        log.error(msg, e);
    }

    @Override
    public void warning(String msg) {
        log.warn(msg);
    }

    @Override
    public void log(Severity severity, String msg) {
        // The Severity decides which of this adapter's methods it calls, receiving the stored
        // class as the source.
        severity.log(this, msg, clazz);
    }
}
