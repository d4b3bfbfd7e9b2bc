// Stands in for the host platform's log factory so the module runs here.
package kd.bos.logging;

/**
 * Loggers that write to standard error, filling {} placeholders in order.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message) {
                write("INFO", message);
            }

            @Override
            public void info(String format, Object... args) {
                write("INFO", format, args);
            }

            @Override
            public void warn(String message) {
                write("WARN", message);
            }

            @Override
            public void warn(Throwable throwable) {
                // Only the throwable's string form is written, with no stack trace, unlike common
                // logging libraries, which print the trace of a logged throwable.
                write("WARN", String.valueOf(throwable));
            }

            @Override
            public void error(String format, Object... args) {
                write("ERROR", format, args);
            }

            private void write(String level, String format, Object... args) {
                StringBuilder text = new StringBuilder(format);
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at < 0) {
                        break;
                    }
                    text.replace(at, at + 2, String.valueOf(arg));
                }
                System.err.println(level + " " + type.getSimpleName() + " - " + text);
            }
        };
    }
}
