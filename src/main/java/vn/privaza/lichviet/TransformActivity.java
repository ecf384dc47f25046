/*
 * Lets the user pick a page-turn effect from a wheel and previews it on a pager. The wheel lists
 * the names in R.array.arr_transforms and starts at AppSettings.transformerId. Each wheel change
 * runs applySelection, which stores the new index in AppSettings and in preferences, sets
 * AppSettings.transformerChanged, and installs on the pager the transformer that TransformFactory
 * builds for that index. The pager shows thirty generated pages, each a column of four coloured
 * "Page n" labels, so the effect can be seen while swiping.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.transformer.PageTransformer;
import vn.privaza.lichviet.transformer.TransformFactory;
import vn.privaza.lichvietlite.R;

public class TransformActivity extends Activity {
    private WheelView wheelView;
    private WheelTextAdapter wheelAdapter = null;
    private ViewPager pager;
    private TransformPagerAdapter pagerAdapter;

    /**
     * The wheel's current index is used directly as the transformer id, so the order of
     * R.array.arr_transforms has to line up with the ids TransformFactory.create takes.
     */
    void applySelection() {
        // Dat gtri cho tham so va luu lai
        AppSettings.transformerChanged = true;
        AppSettings.transformerId = wheelView.getCurrentItem();
        LichUtils.setPrefInt(getApplicationContext(), "transformer_id", AppSettings.transformerId);
        PageTransformer transformer = TransformFactory.create(AppSettings.transformerId);
        // Passing false keeps the pager's normal child drawing order.
        pager.setPageTransformer(false, transformer);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_screen_transform);
        wheelView = findViewById(R.id.wheel_transformation);
        // The listener ignores the old and new values, because applySelection reads the wheel's
        // current item itself.
        OnWheelChangedListener listener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                applySelection();
            }
        };
        wheelAdapter = new WheelTextAdapter(this, getResources().getStringArray(R.array.arr_transforms), AppSettings.transformerId);
        wheelView.setViewAdapter(wheelAdapter);
        // The listener is added only after setCurrentItem, so placing the wheel at the saved id
        // does not call applySelection through it. Until the wheel moves, this class sets no
        // transformer on the pager.
        wheelView.setCurrentItem(AppSettings.transformerId);
        wheelView.addChangingListener(listener);

        // Định nghĩa Pager
        pager = findViewById(R.id.myviewpager);
        pagerAdapter = new TransformPagerAdapter();
        pager.setAdapter(pagerAdapter);
    }


    /**
     * Array adapter over the transform names with a text size of 16 and its own text colour and
     * typeface.
     */
    private class WheelTextAdapter extends ArrayWheelAdapter<String> {
        public WheelTextAdapter(Context context, String[] array, int currentItem) {
            super(context, array);
            setTextSize(16);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            // The base styling runs first, so the colour and typeface set next override it.
            super.configureTextView(view);
            view.setTextColor(0xFF0000AC);
            view.setTypeface(Typeface.SANS_SERIF);
        }
    }

    /**
     * Pager adapter for a fixed thirty pages built in code, where each page's view also serves as
     * its key object.
     */
    private class TransformPagerAdapter extends PagerAdapter {
        int pageCount = 30;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the LinearLayout itself as the key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView textView1 = createTextView(position, 0);
            TextView textView2 = createTextView(position, 1);
            TextView textView3 = createTextView(position, 2);
            TextView textView4 = createTextView(position, 3);
            LinearLayout linearLayout = new LinearLayout(TransformActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // cycles through 18 consecutive background drawables
            linearLayout.setBackgroundResource(position % 18 + 2131230871);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.addView(textView1);
            linearLayout.addView(textView2);
            linearLayout.addView(textView3);
            linearLayout.addView(textView4);
            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout that instantiateItem added to the container.
            container.removeView((LinearLayout) object);
        }

        /**
         * The index picks the text colour from COLORS (0 blue, 1 red, 2 green, 3 dark gray, with
         * the modulo wrapping higher values), and the label is 1-based, so page 0 reads "Page 1".
         */
        private TextView createTextView(int page, int index) {
            TextView textView = new TextView(TransformActivity.this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(30.0f);
            //noinspection ConstantConditions
            final int[] COLORS = new int[]{Color.BLUE, Color.RED, Color.GREEN, Color.DKGRAY};
            textView.setTextColor(COLORS[index % COLORS.length]);
            textView.setText("Page " + (page + 1));
            textView.setPadding(10, 10, 10, 10);
            textView.setShadowLayer(1, 2, 2, Color.TRANSPARENT);
            return textView;
        }
    }
}
