// Stand-in for the core library org.sprintapi.dhc, which no registry serves.
package org.sprintapi.dhc.log;

public interface LogService {

    enum Severity {
        Debug {
            @Override
            public void log(LogService service, String message, Class<?> source) {
                service.debug(source, message);
            }
        },
        Info {
            @Override
            public void log(LogService service, String message, Class<?> source) {
                service.info(message);
            }
        },
        Warning {
            @Override
            public void log(LogService service, String message, Class<?> source) {
                service.warning(message);
            }
        },
        Error {
            @Override
            public void log(LogService service, String message, Class<?> source) {
                service.error(message);
            }
        };

        /**
         * Logs the message through the method of the service that matches this severity.
         */
        public abstract void log(LogService service, String message, Class<?> source);
    }

    void info(String message);

    void debug(Class<?> source, String message);

    void warning(String message);

    void error(String message);

    void error(String message, Throwable error);

    default void log(Severity severity, String message) {
        severity.log(this, message, LogService.class);
    }
}
