// Stand-in for Kingdee Cosmic kd.bos.logging.LogFactory, written from the project's callers.
package kd.bos.logging;

/** Logs print nothing unless the system property "kd.log.level" (debug|info|warn|error) names a level; then to stderr. */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new StderrLog(clazz.getSimpleName());
    }

    private static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        private static int level() {
            switch (System.getProperty("kd.log.level", "off").toLowerCase()) {
                case "debug":
                    return 0;
                case "info":
                    return 1;
                case "warn":
                    return 2;
                case "error":
                    return 3;
                default:
                    // An unset or unknown name gives 4, above every level, so this stub drops all
                    // messages, errors included, while the platform writes them to its configured
                    // log output.
                    return 4;
            }
        }

        private void print(int lvl, String tag, String msg, Object... args) {
            if (lvl < level()) {
                return;
            }
            StringBuilder sb = new StringBuilder(tag).append(' ').append(name).append(": ");
            String text = String.valueOf(msg);
            int argIdx = 0;
            int from = 0;
            int at;
            while ((at = text.indexOf("{}", from)) >= 0 && args != null && argIdx < args.length) {
                sb.append(text, from, at).append(args[argIdx++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            System.err.println(sb);
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }

        @Override
        public boolean isDebugEnabled() {
            return level() <= 0;
        }

        @Override
        public boolean isInfoEnabled() {
            return level() <= 1;
        }

        @Override
        public void debug(String msg, Object... args) {
            print(0, "DEBUG", msg, args);
        }

        @Override
        public void info(String msg, Object... args) {
            print(1, "INFO", msg, args);
        }

        @Override
        public void warn(String msg, Object... args) {
            print(2, "WARN", msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            print(3, "ERROR", msg, args);
        }

        @Override
        public void error(Throwable t) {
            print(3, "ERROR", String.valueOf(t), t);
        }
    }
}
