// Stand-in for the Tapsell Plus ad SDK (not served here): entry point; no ad is served, so requests answer error(..).
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class TapsellPlus {
    static final String NO_AD = "no ad is served by this stand-in";

    public static void initialize(Context context, String key) {
        i.a(false, "TapsellPlus", "initialize");
    }

    public static void showBannerAd(Activity activity, ViewGroup container, String zoneId,
                                    TapsellPlusBannerType type, AdRequestCallback callback) {
        callback.error(NO_AD);
    }

    public static void requestRewardedVideo(Activity activity, String zoneId, AdRequestCallback callback) {
        callback.error(NO_AD);
    }

    public static void showAd(Activity activity, String zoneId) {
        i.a("TapsellPlus", NO_AD);
    }
}
