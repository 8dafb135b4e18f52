// Stand-in for the platform's logger.
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String msg, Object... args);

    void info(String msg, Throwable t);

    void warn(String msg);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable t);

    void warn(Throwable t);

    void error(String msg);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);

    void debug(String msg);

    void debug(String msg, Object... args);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
