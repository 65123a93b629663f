/*
 * Leveled logging contract: callers test an is*Enabled check before building a costly message,
 * then write at one of five levels, each taking any Object plus an optional Throwable; fatal has
 * no check of its own.
 */
package com.belmemex.core.log;

/**
 * A logger, as handed out by {@link LogService#getLog(Class)}.
 */
public interface Log {

    public boolean isDebugEnabled();

    public boolean isInfoEnabled();

    public boolean isWarnEnabled();

    public boolean isErrorEnabled();

    public void debug(Object message);

    public void debug(Object message, Throwable t);

    public void info(Object message);

    public void info(Object message, Throwable t);

    public void warn(Object message);

    public void warn(Object message, Throwable t);

    public void error(Object message);

    public void error(Object message, Throwable t);

    public void fatal(Object message);

    public void fatal(Object message, Throwable t);
}
