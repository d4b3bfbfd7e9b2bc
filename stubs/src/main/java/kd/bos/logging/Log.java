// Stands in for the host platform's logger so the module runs here.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String format, Object... args);

    void warn(String message);

    void warn(Throwable throwable);

    void error(String format, Object... args);
}
