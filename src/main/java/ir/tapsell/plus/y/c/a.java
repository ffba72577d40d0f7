/*
 * Keeps one shared instance that loads and shows AdColony rewarded and interstitial ads keyed by
 * zone id. A request first checks that the AdColony SDK class is present. Unless map c already
 * holds a ready response for the zone, it then asks the lazily built loader c (rewarded) or b
 * (interstitial) for one and caches it. Showing registers the caller's AdShowListener in d_2 under
 * the zone, hands the cached response to the same loader and drops it from c. Loader events come
 * back through the relay e and reach that listener.
 */
package ir.tapsell.plus.y.c;

import android.app.Activity;

import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.i;
import ir.tapsell.plus.m;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.n;
import ir.tapsell.plus.r;
import ir.tapsell.plus.v;

import java.util.HashMap;

public class a {

    /**
     * Created lazily by d(); a() reads it without locking.
     */
    private static a f = null;
    private c a_2;
    private b b;

    /**
     * Relay given to both loaders. Here a maps to onClosed, b to onOpened, c to onRewarded and the
     * two-argument a to onError, and each looks up its listener in d_2 by zone id.
     */
    private ir.tapsell.plus.y.b e = new ir.tapsell.plus.y.b() {

        @Override
        public void a(String adColonyZoneId) {
            a.this.a(adColonyZoneId);

        }

        @Override
        public void b(String adColonyZoneId) {
            a.this.b(adColonyZoneId);

        }

        @Override
        public void c(String adColonyZoneId) {
            a.this.d(adColonyZoneId);

        }

        @Override
        public void a(String adColonyZoneId, String message) {
            a.this.a(adColonyZoneId, message);
        }

    };

    /**
     * Maps a zone id to the response last stored by a(zoneId, response, callback); the entry is
     * removed once it is handed over for showing.
     */
    private HashMap<String, d> c = new HashMap<>();
    /**
     * Maps a zone id to the listener from the latest show call; entries are replaced, never
     * removed, so later events for a zone reach the last listener registered.
     */
    private HashMap<String, AdShowListener> d_2 = new HashMap<>();

    private a() {
    }

    /**
     * Re-checks f under the class lock so that two threads which both saw null in a() build only
     * one instance.
     */
    private static synchronized void d() {
        if (f == null) {
            f = new a();
        }
    }

    private void b(Activity activity, final String placementId, final String zoneId, final ir.tapsell.plus.y.a callback) {
        i.a(false, "AdColonyImp", "requestRewardedVideo");
        // With a ready response cached, loading is skipped and the caller gets the same success
        // callback that a fresh load ends with.
        if (c(zoneId)) {
            m.a().a(placementId, AdNetworkEnum.AD_COLONY);
            c().a(activity, zoneId, new e() {
                @Override
                public void a(d response) {
                    m.a().b(placementId, AdNetworkEnum.AD_COLONY);
                    a.this.a(zoneId, response, callback);
                }

                @Override
                public void a(String errorMessage) {
                    m.a().a(placementId, AdNetworkEnum.AD_COLONY, errorMessage);
                    callback.a(errorMessage);
                }
            });
        } else {
            callback.a(AdNetworkEnum.AD_COLONY);
        }
    }

    // True when no ready ad is cached for the zone
    private boolean c(String zoneId) {
        d response = c.get(zoneId);
        // Example: a cached response whose a is false still counts as not ready, so a new load
        // runs and its result overwrites the entry.
        return response == null || !response.a;
    }

    private void d(String adColonyZoneId) {
        AdShowListener listener = d_2.get(adColonyZoneId);
        if (listener != null) {
            listener.onRewarded();
        }
    }

    public static a a() {
        if (f == null) {
            d();
        }
        return f;
    }

    private c c() {
        if (a_2 == null) {
            a_2 = new c(e);
        }
        return a_2;
    }

    public void a(Activity activity, final n adRequest, String source, ir.tapsell.plus.y.a callback) {
        if (!v.c("com.adcolony.sdk.AdColony")) {
            i.a("AdColonyImp", "adcolony imp error");
            m.a().a(adRequest.b, AdNetworkEnum.AD_COLONY, "adcolony imp error");
            callback.a("adcolony imp error");
            return;
        }
        i.a(false, "AdColonyImp", "requestAd");
        // adRequest.b is the placement id and source is the zone id; types other than these two
        // cases return without calling the callback.
        switch (adRequest.c) {
            case REWARDED_VIDEO:
                b(activity, adRequest.b, source, callback);
                break;
            case INTERSTITIAL:
                a(activity, adRequest.b, source, callback);
                break;
            default:
        }

    }

    private b b() {
        if (b == null) {
            b = new b(e);
        }
        return b;
    }

    private void b(String zoneId, r adShowRequest) {
        i.a(false, "AdColonyImp", "showRewardedVideo");
        d response = c.get(zoneId);
        // Because the entry is removed after handover, a second show for the zone reports "Ad is
        // not ready" until a new request caches another response.
        if (response != null) {
            c().a(response);
            c.remove(zoneId);
        } else {
            a(adShowRequest, "Ad is not ready");
        }
    }

    private void b(String adColonyZoneId) {
        AdShowListener listener = d_2.get(adColonyZoneId);
        if (listener != null) {
            listener.onOpened();
        }
    }

    public void a(Activity activity, r adShowRequest, String source, AdTypeEnum adType) {
        if (!v.c("com.adcolony.sdk.AdColony")) {
            i.a("AdColonyImp", "adcolony imp error");
            ir.tapsell.plus.z.d.a(activity, "adcolony imp error", "PLUS_SHOW_ERROR");
            AdShowListener listener = adShowRequest.a;
            if (null != listener)
                listener.onError("adcolony imp error");
            return;
        }
        // Registered before showing, so relay events raised while the ad is shown find this
        // listener under the zone id.
        d_2.put(source, adShowRequest.a);
        i.a(false, "AdColonyImp", "showAd");
        switch (adType) {
            case REWARDED_VIDEO:
                b(source, adShowRequest);
                break;
            case INTERSTITIAL:
                a(source, adShowRequest);
                break;
            default:
        }

    }

    private void a(final Activity activity, final String placementId, final String zoneId, final ir.tapsell.plus.y.a callback) {
        i.a(false, "AdColonyImp", "requestInterstitial");
        if (c(zoneId)) {
            m.a().a(placementId, AdNetworkEnum.AD_COLONY);
            b().a(activity, zoneId, new e() {

                @Override
                public void a(d response) {
                    m.a().b(placementId, AdNetworkEnum.AD_COLONY);
                    a.this.a(zoneId, response, callback);
                }

                @Override
                public void a(String errorMessage) {
                    m.a().a(placementId, AdNetworkEnum.AD_COLONY, errorMessage);
                    callback.a(errorMessage);
                }
            });
        } else {
            callback.a(AdNetworkEnum.AD_COLONY);
        }
    }

    private void a(String zoneId, d response, ir.tapsell.plus.y.a callback) {
        i.a(false, "AdColonyImp", "requestResponse " + zoneId);
        // Replaces any earlier response for the zone.
        c.put(zoneId, response);
        callback.a(AdNetworkEnum.AD_COLONY);
    }

    private void a(String zoneId, r adShowRequest) {
        i.a(false, "AdColonyImp", "showInterstitial");
        d response = c.get(zoneId);
        if (response != null) {
            b().a(response);
            c.remove(zoneId);
        } else {
            a(adShowRequest, "Ad is not ready");
        }
    }

    private void a(String adColonyZoneId) {
        AdShowListener listener = d_2.get(adColonyZoneId);
        if (listener != null) {
            listener.onClosed();
        }
    }

    private void a(String adColonyZoneId, String errorMessage) {
        AdShowListener listener = d_2.get(adColonyZoneId);
        // Reported with a null activity, then passed to the zone's listener if one is registered.
        ir.tapsell.plus.z.d.a(null, errorMessage, "PLUS_SHOW_ERROR");
        if (listener != null) {
            listener.onError(errorMessage);
        }
    }

    private void a(r adShowRequest, String errorMessage) {
        i.a(false, "AdColonyImp", "deliver error");
        ir.tapsell.plus.z.d.a(null, errorMessage, "PLUS_SHOW_ERROR");
        AdShowListener listener = adShowRequest.a;
        if (listener != null) {
            listener.onError(errorMessage);
            // Clearing the listener means a later error sent through this method for the same
            // request object is not delivered again.
            adShowRequest.a = null;
        }
    }
}
