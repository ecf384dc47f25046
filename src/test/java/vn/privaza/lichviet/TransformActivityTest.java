/*
 * Follows a page-transition choice from the main screen into TransformActivity and back. Picking a
 * wheel item stores its index as "transformer_id" and applies it to the preview pager on the same
 * screen. MainActivity's pager adopts the choice when its onResume runs again. setUp clears the
 * store and sets AppSettings.transformerId to 3, which the test expects to leave the main pager
 * without a transformer and to place the wheel on item 3. Private fields and onResume are reached
 * through reflection.
 */
package vn.privaza.lichviet;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.transformer.ZoomOutTransformer;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransformActivityTest {
    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("LichVN", 0).edit().clear().commit();
        AppSettings.transformerId = 3;
        // Starts false; after the main screen resumes it must be false again.
        AppSettings.transformerChanged = false;
    }

    /**
     * Looks the field up on cls, which may be a superclass of owner's runtime class, as ViewPager
     * is for mPageTransformer; get() returns the boxed value.
     */
    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void wheelStoresTransformerPreviewsItAndMainPagerTakesItOnReturn() throws Exception {
        MainActivity main = SettingActivityTest.mainScreen();
        ViewPager mainPager = main.findViewById(R.id.pager);
        // Id 3 gives no transformer, so the pager's field starts null.
        assertNull(field(mainPager, ViewPager.class, "mPageTransformer"));
        main.openTransform(null);
        // The activity is built from the intent openTransform recorded, so it receives exactly the
        // extras the main screen sent.
        TransformActivity screen = Robolectric.buildActivity(TransformActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        WheelView wheel = screen.findViewById(R.id.wheel_transformation);
        WheelViewAdapter items = (WheelViewAdapter) field(screen, TransformActivity.class, "wheelAdapter");
        String[] names = screen.getResources().getStringArray(R.array.arr_transforms);
        // 17 entries, indexes 0 to 16, the same ids TransformFactory.create accepts in the rules
        // test.
        assertEquals(17, items.getItemsCount());
        assertEquals(names[5], ((TextView) items.getItem(5, null, null)).getText().toString());
        assertEquals(3, wheel.getCurrentItem());

        wheel.setCurrentItem(5); // Zoom Out
        // Moving the wheel stores the choice at once, with no confirm step.
        assertEquals(5, LichUtils.getPrefInt(screen, "transformer_id", -1));
        ViewPager preview = screen.findViewById(R.id.myviewpager);
        // Jumping to page 1 without a smooth scroll puts page 0 at position -1, where the chosen
        // transformer scales it to 0.5.
        preview.setCurrentItem(1, false);
        View first = null;
        for (int i = 0; i < preview.getChildCount(); i++) {
            View page = preview.getChildAt(i);
            if (shadowOf(page.getBackground()).getCreatedFromResId() == 2131230871) first = page;
        }
        assertEquals(0.5f, first.getScaleX(), 0.001f); // page 0 sits at position -1

        // onResume is protected, so it is called reflectively on the already-running activity to
        // rerun the code that applies the stored transformer.
        Method onResume = MainActivity.class.getDeclaredMethod("onResume");
        onResume.setAccessible(true);
        onResume.invoke(main);
        main.finish(); // stops the clock thread that onResume starts
        assertTrue(field(mainPager, ViewPager.class, "mPageTransformer") instanceof ZoomOutTransformer);
        assertFalse(AppSettings.transformerChanged);
    }
}
