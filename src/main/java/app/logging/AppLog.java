/*
 * Routes every call straight to Timber at a fixed priority. log(message, args), d and debug log at
 * debug, info at info and warn at warn. The e, error, logError and logException forms, and log
 * with a Throwable, log at error. The class holds no state, so its single instance exists only to
 * let withTag chain into the instance error method.
 */
package app.logging;

import timber.log.Timber;

/**
 * The app's log: formats its message with String.format's arguments and hands it to Timber,
 * whose planted trees decide what is kept.
 */
public final class AppLog {

    private static final AppLog INSTANCE = new AppLog();

    private AppLog() {
    }

    /** Tags the next line logged on this thread. */
    public static AppLog withTag(String tag) {
        Timber.tag(tag);
        // Returning the shared instance lets the tag and the log call sit in one statement, so the
        // tag lands on that line.
        return INSTANCE;
    }

    /**
     * Takes the message before the Throwable, unlike the static forms; being fixed-arity, it wins
     * overload resolution over error(String, Object...) for a (String, Throwable) call on an
     * instance.
     */
    public void error(String message, Throwable t) {
        Timber.e(t, message);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logException(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }
}
