// Stand-in for the android-wheel widget (kankan.wheel), which no registry serves: a small working
// replacement with only the members this app calls.
package kankan.wheel.widget;

/** Told when a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
