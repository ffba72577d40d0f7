/*
 * Checks that the object returned by ir.tapsell.plus.y.c.a.a() reports the text "adcolony imp
 * error" both when an ad is requested and when one is shown, inside a real Robolectric activity.
 * Each path writes what it receives into its own slot of a two-element array, and one array
 * comparison checks both.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.n;
import ir.tapsell.plus.r;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: without the AdColony SDK the adapter reports "adcolony imp error" on request and show. */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {

    @Test
    public void requestAndShowReportImpErrorWithoutAdColony() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 is written by the request callback and slot 1 by the show listener; a path that
        // never calls back leaves its slot null and fails the comparison.
        String[] got = new String[2];
        n request = new n();
        request.b = "placement";
        request.c = AdTypeEnum.REWARDED_VIDEO;
        ir.tapsell.plus.y.c.a.a().a(activity, request, "zone", new ir.tapsell.plus.y.a() {
            @Override
            public void a(String error) {
                got[0] = error;
            }

            @Override
            public void a(AdNetworkEnum network) {
                // A ready callback would put "ready" and the network name in slot 0, so it fails
                // the test as well.
                got[0] = "ready " + network;
            }
        });
        r show = new r();
        show.a = new AdShowListener() {
            @Override
            public void onError(String message) {
                got[1] = message;
            }
        };
        // The show call passes INTERSTITIAL while the request used REWARDED_VIDEO, so the same
        // error is expected for both ad types.
        ir.tapsell.plus.y.c.a.a().a(activity, show, "zone", AdTypeEnum.INTERSTITIAL);
        assertArrayEquals(new String[]{"adcolony imp error", "adcolony imp error"}, got);
    }
}
