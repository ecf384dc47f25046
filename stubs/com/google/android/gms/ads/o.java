// Stand-in for the obfuscated Google Mobile Ads initialiser (com.google.android.gms.ads.o, called as
// o.a(context), i.e. MobileAds.initialize), which no registry here serves: a plain stand-in that
// does nothing and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class o {
    private o() {
    }

    public static void a(Context context) {
        // No ads SDK to start.
    }
}
