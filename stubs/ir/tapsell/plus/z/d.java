// Stand-in for the Tapsell Plus ad SDK (not served here): its event reporter.
package ir.tapsell.plus.z;

import android.content.Context;

public class d {
    public static void a(Context context, String message, String event) {
        ir.tapsell.plus.i.a(event, message);
    }
}
