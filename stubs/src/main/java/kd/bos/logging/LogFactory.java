// Stand-in for the platform's log factory: writes to standard error, "{}" filled in order.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private void write(String level, String msg, Object... args) {
                StringBuilder sb = new StringBuilder();
                int from = 0;
                int i = 0;
                int at;
                while (msg != null && i < args.length && (at = msg.indexOf("{}", from)) >= 0) {
                    sb.append(msg, from, at).append(args[i++]);
                    from = at + 2;
                }
                sb.append(msg == null ? "null" : msg.substring(from));
                System.err.println(level + " " + name + ": " + sb);
                if (i < args.length && args[args.length - 1] instanceof Throwable) {
                    System.err.println("  " + args[args.length - 1]);
                }
            }

            public void info(String msg) { write("INFO", msg); }
            public void info(String msg, Object... args) { write("INFO", msg, args); }
            public void info(String msg, Throwable t) { write("INFO", msg + " " + t); }
            public void warn(String msg) { write("WARN", msg); }
            public void warn(String msg, Object... args) { write("WARN", msg, args); }
            public void warn(String msg, Throwable t) { write("WARN", msg + " " + t); }
            public void warn(Throwable t) { write("WARN", String.valueOf(t)); }
            public void error(String msg) { write("ERROR", msg); }
            public void error(String msg, Object... args) { write("ERROR", msg, args); }
            public void error(String msg, Throwable t) { write("ERROR", msg + " " + t); }
            public void error(Throwable t) { write("ERROR", String.valueOf(t)); }
            public void debug(String msg) { write("DEBUG", msg); }
            public void debug(String msg, Object... args) { write("DEBUG", msg, args); }
            public boolean isDebugEnabled() { return true; }
            public boolean isInfoEnabled() { return true; }
        };
    }
}
