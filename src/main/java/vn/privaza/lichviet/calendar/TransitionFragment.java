package vn.privaza.lichviet.calendar;

import androidx.fragment.app.s;

/**
 * Holds the shared transition duration in milliseconds.
 */
public class TransitionFragment extends s {
    public static int transitionDuration = 250;

}
