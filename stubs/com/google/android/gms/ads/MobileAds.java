// Stand-in for Google Mobile Ads' MobileAds initialiser, which no registry here serves: a plain
// stand-in that does nothing and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing here; the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context) {
        // No ads SDK to start.
    }
}
