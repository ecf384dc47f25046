/*
 * Fragment whose only member is a shared transition duration, 250 by default.
 */
package vn.privaza.lichviet.calendar;

import androidx.fragment.app.Fragment;

public class TransitionFragment extends Fragment {
    public static int transitionDuration = 250;

}
