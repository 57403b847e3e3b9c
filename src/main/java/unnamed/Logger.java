/*
 * Routes messages to logcat through one print method that checks the switches in the shared
 * Config, optionally prefixes a head line naming the thread and caller, and wraps the text in a
 * border. log() derives its tag from the calling class; the other methods take an explicit tag.
 */
package unnamed;

import android.util.Log;

/**
 * Writes to logcat while both the log switch and the console switch are on. The tag of log() is
 * the calling class.
 */
public class Logger {

    /**
     * One Config for the whole process; its setters change what every later call prints.
     */
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * One content is logged as is; a String followed by more contents is a format and its
     * arguments.
     */
    public static void log(Object... contents) {
        String message;
        // A single String is never formatted, so a lone message containing % is printed as is.
        if (contents.length > 1 && contents[0] instanceof String) {
            Object[] args = new Object[contents.length - 1];
            System.arraycopy(contents, 1, args, 0, args.length);
            message = String.format((String) contents[0], args);
        } else {
            // No arguments at all logs an empty message.
            message = contents.length == 0 ? "" : String.valueOf(contents[0]);
        }
        // Index 0 is log itself and index 1 is whoever called it; only the simple class name is
        // kept, so a caller in a.b.Foo logs under tag "Foo".
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        print(Log.DEBUG, className.substring(className.lastIndexOf('.') + 1), message);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message);
    }

    private static void print(int priority, String tag, String message) {
        // Both switches must be on; turning either one off silences every level.
        if (!CONFIG.logSwitch || !CONFIG.consoleSwitch) {
            return;
        }
        if (CONFIG.logHeadSwitch) {
            // The head names the thread and the code that called the Logger.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            message = Thread.currentThread().getName() + ", " + caller + "\n" + message;
        }
        if (CONFIG.borderSwitch) {
            // The border is added after the head, so it encloses the head line too.
            message = "┌────────────────────────\n" + message + "\n└────────────────────────";
        }
        Log.println(priority, tag, message);
    }

    public static class Config {

        /**
         * All switches start on, so logging is active until the Config is changed.
         */
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private boolean logHeadSwitch = true;
        private boolean borderSwitch = true;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public Config setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }
    }
}
