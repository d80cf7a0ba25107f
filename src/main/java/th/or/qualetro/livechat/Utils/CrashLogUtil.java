/*
 * Routes log, warning and error calls to Timber, reducing each Throwable to its message. The
 * private constructor throws, so the class is used only through its static methods.
 */
package th.or.qualetro.livechat.Utils;

import timber.log.Timber;

public class CrashLogUtil {

    public static void log(int priority, String tag, String message) {
        Timber.d("log: %s", message);
    }

    public static void logWarning(Throwable t) {
        Timber.tag("warning").w("logWarning: %s", t.getMessage());
    }

    public static void logError(Throwable t) {
        Timber.e("logError: %s", t.getMessage());
    }

    private CrashLogUtil() {
        throw new AssertionError("No instances.");
    }
}
