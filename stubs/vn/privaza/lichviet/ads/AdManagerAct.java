// Stand-in for the app's own ad screen (its ads code is absent from the tree): a plain placeholder
// screen that shows nothing and finishes at once.
package vn.privaza.lichviet.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdManagerAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
