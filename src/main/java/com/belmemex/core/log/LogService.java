/*
 * Adapts java.util.logging to Log: getLog wraps the JDK logger named after the class in a private
 * JdkLog that maps debug to FINE, info to INFO, warn to WARNING, and both error and fatal to
 * SEVERE. Each one-argument method calls its two-argument twin with a null Throwable, and every
 * message becomes text through String.valueOf, so a null message is logged as "null".
 */
package com.belmemex.core.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out loggers backed by java.util.logging.
 */
public class LogService {

    /**
     * Returns the logger of a class.
     * @param clazz the class which logs.
     * @return the logger.
     */
    public static Log getLog(Class clazz) {
        // Logger.getLogger hands back the same logger for the same name, so every JdkLog made for
        // one class shares its level and handlers; a null class fails here with a
        // NullPointerException.
        return new JdkLog(Logger.getLogger(clazz.getName()));
    }

    /**
     * A Log which writes to a java.util.logging logger.
     */
    private static class JdkLog implements Log {

        private Logger logger;

        JdkLog(Logger logger) {
            this.logger = logger;
        }

        public boolean isDebugEnabled() {
            // FINE is the level debug writes at, so this check matches what debug would emit.
            return logger.isLoggable(Level.FINE);
        }

        public boolean isInfoEnabled() {
            return logger.isLoggable(Level.INFO);
        }

        public boolean isWarnEnabled() {
            return logger.isLoggable(Level.WARNING);
        }

        public boolean isErrorEnabled() {
            return logger.isLoggable(Level.SEVERE);
        }

        public void debug(Object message) {
            debug(message, null);
        }

        public void debug(Object message, Throwable t) {
            logger.log(Level.FINE, String.valueOf(message), t);
        }

        public void info(Object message) {
            info(message, null);
        }

        public void info(Object message, Throwable t) {
            logger.log(Level.INFO, String.valueOf(message), t);
        }

        public void warn(Object message) {
            warn(message, null);
        }

        public void warn(Object message, Throwable t) {
            logger.log(Level.WARNING, String.valueOf(message), t);
        }

        public void error(Object message) {
            error(message, null);
        }

        public void error(Object message, Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(message), t);
        }

        public void fatal(Object message) {
            fatal(message, null);
        }

        public void fatal(Object message, Throwable t) {
            logger.log(Level.SEVERE, String.valueOf(message), t);
        }
    }
}
