// Stand-in for the Tapsell Plus ad SDK (not served here): AdColony interstitial loader; no ad is served, so requests answer an error.
package ir.tapsell.plus.y.c;

import android.app.Activity;

public class b {
    private final ir.tapsell.plus.y.b listener;

    public b(ir.tapsell.plus.y.b listener) {
        this.listener = listener;
    }

    public void a(Activity activity, String zoneId, e callback) {
        callback.a("no ad is served by this stand-in");
    }

    /** Shows a ready response; none is ever ready here. */
    public void a(d response) {
    }
}
