// Stand-in for the android-wheel widget (kankan.wheel), which no registry serves: a small working
// replacement with only the members this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker: shows its adapter's current item in a highlighted row with a couple of
 * neighbours above and below, and moves the current item when dragged up or down.
 */
public class WheelView extends View {
    /** Items drawn above and below the current one. */
    private static final int NEIGHBOURS = 2;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 36;
    private static final int DEFAULT_WIDTH_DP = 64;

    private WheelViewAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /** Views handed back to the adapter for reuse, one per drawn row (with one spare each side). */
    private final View[] rowViews = new View[2 * NEIGHBOURS + 3];
    private int itemHeight;

    private boolean dragging;
    private float lastY;
    /** How far the rows are drawn shifted by the drag in progress, under half an item. */
    private float dragOffset;

    private final Paint highlightPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightPaint.setColor(0x220000F0);
        linePaint.setColor(0x880000F0);
        linePaint.setStrokeWidth(dp(1));
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** animated is accepted for the callers' sake; this wheel always moves at once. */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps an out-of-range index, unlike kankan's WheelView, which ignores it when not
        // cyclic.
        int newValue = clamp(index, count);
        if (newValue == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = newValue;
        invalidate();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /** Replaces the items; the current item is kept if still in range, else moved into it. */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        for (int i = 0; i < rowViews.length; i++) {
            rowViews[i] = null;
        }
        itemHeight = 0;
        dragOffset = 0;
        int count = getItemsCount();
        currentItem = count == 0 ? 0 : clamp(currentItem, count);
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private static int clamp(int index, int count) {
        return Math.max(0, Math.min(count - 1, index));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** The row height, taken from the current item's view (measured once per adapter). */
    private int getItemHeight() {
        if (itemHeight <= 0) {
            int height = 0;
            View view = getRowView(0);
            if (view != null) {
                int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                view.measure(unspecified, unspecified);
                height = view.getMeasuredHeight();
            }
            itemHeight = Math.max(height, dp(DEFAULT_ITEM_HEIGHT_DP));
        }
        return itemHeight;
    }

    /** The view of the item offset rows from the current one, or null past either end. */
    private View getRowView(int offset) {
        int index = currentItem + offset;
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int row = offset + NEIGHBOURS + 1;
        View view = adapter.getItem(index, rowViews[row], null);
        rowViews[row] = view;
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.max(getSuggestedMinimumWidth(), dp(DEFAULT_WIDTH_DP)), widthMeasureSpec);
        int height = resolveSize((2 * NEIGHBOURS + 1) * getItemHeight()
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        int rowHeight = getItemHeight();
        int width = getWidth();
        float centreTop = (getHeight() - rowHeight) / 2f;

        canvas.drawRect(0, centreTop, width, centreTop + rowHeight, highlightPaint);
        canvas.drawLine(0, centreTop, width, centreTop, linePaint);
        canvas.drawLine(0, centreTop + rowHeight, width, centreTop + rowHeight, linePaint);

        // One extra row each side, so a row sliding in during a drag is drawn too.
        for (int offset = -NEIGHBOURS - 1; offset <= NEIGHBOURS + 1; offset++) {
            View view = getRowView(offset);
            if (view == null) {
                continue;
            }
            canvas.save();
            canvas.translate(0, centreTop + offset * rowHeight + dragOffset);
            if (view instanceof TextView) {
                drawText(canvas, (TextView) view, rowHeight, offset == 0);
            } else {
                drawView(canvas, view, rowHeight);
            }
            canvas.restore();
        }
    }

    /** Draws a TextView item's text (with its size, colour and any coloured spans), centred. */
    @SuppressWarnings("deprecation")
    private void drawText(Canvas canvas, TextView view, int rowHeight, boolean current) {
        textPaint.set(view.getPaint());
        textPaint.setColor(view.getCurrentTextColor());
        textPaint.setFakeBoldText(current);
        if (!current) {
            textPaint.setAlpha(textPaint.getAlpha() / 2);
        }
        int textWidth = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        CharSequence text = view.getText() == null ? "" : view.getText();
        StaticLayout layout = new StaticLayout(text, textPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.translate(getPaddingLeft(), (rowHeight - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }

    /** Draws any other item view as it is, laid out to the row's size. */
    private void drawView(Canvas canvas, View view, int rowHeight) {
        view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        view.layout(0, 0, getWidth(), rowHeight);
        view.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastY = event.getY();
                dragOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                dragBy(y - lastY);
                lastY = y;
                return true;
            // Rows stop where the finger leaves, with no fling, unlike kankan's WheelView, which
            // flings and then snaps to an item; scrolling-finished is therefore told on release.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                if (dragging) {
                    dragging = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Moves by a drag of dy pixels: a drag down brings earlier items to the centre, one item per
     * row height dragged; the rest stays as a drawing offset, which stops at either end.
     */
    private void dragBy(float dy) {
        int rowHeight = getItemHeight();
        float total = dragOffset + dy;
        int target = clamp(currentItem - Math.round(total / rowHeight), getItemsCount());
        total -= (currentItem - target) * rowHeight;
        if ((target == 0 && total > 0) || (target == getItemsCount() - 1 && total < 0)) {
            total = 0;
        }
        dragOffset = total;
        setCurrentItem(target);
        invalidate();
    }
}
