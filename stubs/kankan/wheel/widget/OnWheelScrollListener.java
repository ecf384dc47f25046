// Stand-in for the android-wheel widget (kankan.wheel), which no registry serves: a small working
// replacement with only the members this app calls.
package kankan.wheel.widget;

/** Told when the user starts and stops dragging a wheel. */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
