// Stand-in for the app's own per-screen ad helper (its ads code is absent from the tree): a plain
// stand-in that lets the code run; it shows and loads no ads and reaches no network.
package vn.privaza.lichviet.ads;

import android.app.Activity;

public class AdLoader {
    private final int placement;

    /** placement names the screen: 1 date detail, 2 month calendar, 3 change date. */
    public AdLoader(int placement) {
        this.placement = placement;
    }

    /** Would show this screen's ad; does nothing. */
    public void show(Activity activity) {
    }

    /** Would load this screen's ad; does nothing. */
    public void load(Activity activity) {
    }

    /** Would free the ads shown so far; there are none. */
    public static void release() {
    }

    /** Would tear the ads down; there are none. */
    public static void destroy() {
    }
}
