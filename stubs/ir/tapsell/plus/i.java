// Stand-in for the Tapsell Plus ad SDK (not served here): its logger.
package ir.tapsell.plus;

import android.util.Log;

public class i {
    public static void a(boolean verbose, String tag, String message) {
        Log.d(tag, message);
    }

    public static void a(String tag, String message) {
        Log.e(tag, message);
    }
}
