// Stand-in for the app's own interstitial ad helper (its ads code is absent from the tree): a plain
// stand-in that lets the code run; it shows and loads no ads and reaches no network.
package vn.privaza.lichviet.ads;

import android.app.Activity;

public final class InterstitialAds {
    private static volatile boolean initialized;

    private InterstitialAds() {
    }

    /** Called from a worker thread too (StartActivity), so it touches no views. */
    public static void initialize(Activity activity) {
        initialized = true;
    }

    /** Would preload an interstitial; there is none to load. */
    public static void loadAd(Activity activity) {
        if (!initialized) {
            initialize(activity);
        }
    }
}
