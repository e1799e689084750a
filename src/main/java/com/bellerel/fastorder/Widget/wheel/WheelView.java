/*
 * A vertical picker that keeps one adapter index, currentItem, in the middle slot. Rows come from
 * WheelViewAdapter and are built into a LinearLayout that is never attached, so it is measured,
 * laid out and drawn by hand. Drags feed doScroll directly. Flings and the final snap run through
 * a Scroller that scrollRunnable steps once per animation frame. Once the pixel offset passes half
 * a row, doScroll moves currentItem and changeItem rebuilds the row window and notifies listeners.
 * setViewAdapter must be called first, because touches are ignored while there is no adapter or
 * row height.
 */
package com.bellerel.fastorder.Widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bellerel.fastorder.Interface.WheelView.OnWheelChangedListener;
import com.bellerel.fastorder.Interface.WheelView.OnWheelClickedListener;
import com.bellerel.fastorder.Interface.WheelView.OnWheelScrollListener;
import com.bellerel.fastorder.Interface.WheelView.WheelViewAdapter;
import com.bellerel.fastorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：中间一行是当前项，拖动、快速滑动或点击其他行都会改变当前项。
 * 条目视图由WheelViewAdapter提供，画在一个不挂到界面上的LinearLayout里。
 */
public class WheelView extends View {

    /**
     * onMeasure asks for this many rows of height, so a 40 px row gives a 200 px wheel.
     */
    private static final int VISIBLE_ITEMS = 5;
    /** 当前项上下各取的条目数(比可见的多一行，拖动时露出来) */
    private static final int HALF_ITEMS = VISIBLE_ITEMS / 2 + 1;

    /**
     * This is the only adapter dataObserver is registered with. The previous one is unregistered
     * in setViewAdapter.
     */
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * Adapter index of itemsLayout's child 0, so child k shows item firstItem + k. onDraw relies
     * on this to find the current row.
     */
    private int firstItem;
    /**
     * Taken from the first child and used as the height of every row in the tap, scroll and
     * drawing maths.
     */
    private int itemHeight;
    /** 拖动中的偏移(像素)，向下为正 */
    private float offset;
    /**
     * The Scroller's Y at the previous frame, so each frame passes only the change to doScroll. It
     * is reset to 0 before every fling and startScroll, since both start at y = 0.
     */
    private int lastScrollY;
    /**
     * Set by startScrolling and cleared when scrollRunnable settles. Started and finished
     * listeners therefore fire once per gesture, not once per move.
     */
    private boolean scrolling;

    private final LinearLayout itemsLayout;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    /**
     * When adapter data changes, the row window is rebuilt and the wheel is remeasured, because
     * the count or row height may have changed.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
            requestLayout();
            invalidate();
        }
    };

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns true while a fling or snap is still moving, and advances getCurrY to this
            // frame.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                // Re-posts itself so the animation keeps running on the next frame until the
                // Scroller finishes.
                postOnAnimation(this);
            } else if (Math.abs(offset) >= 1) {
                justify();
            } else {
                // Less than a pixel is dropped, so the wheel rests exactly centred before
                // listeners hear that scrolling finished.
                offset = 0;
                invalidate();
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        linePaint.setColor(ContextCompat.getColor(context, R.color.split));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger landing stops any fling or snap at once, so the wheel stays under the
                // finger instead of jumping.
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous Y minus the current Y, so it is negative when the
                // finger moves down. Negating it makes offset grow downward, as the offset field
                // expects.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts at y = 0 with very wide bounds, so the Scroller itself does not
                // clamp. doScroll stops the wheel at the list ends.
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(scrollRunnable);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rounds the tap's distance from the centre to whole rows. With a 200 px view and
                // 40 px rows, a tap at y = 170 gives (170 − 100) / 40 = 1.75, which rounds to 2,
                // so the item two below is chosen.
                int index = currentItem + Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                // Taps beyond the first or last item do nothing, and click listeners hear only
                // about valid indexes.
                if (index >= 0 && index < viewAdapter.getItemsCount()) {
                    setCurrentItem(index);
                    for (OnWheelClickedListener listener : clickingListeners) {
                        listener.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    /**
     * The old adapter is unregistered so its later changes no longer rebuild this wheel. The new
     * adapter must not be null, because it is registered right away.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        viewAdapter.registerDataSetObserver(dataObserver);
        // The selection is reset to 0 without changeItem, so changing listeners are not told.
        currentItem = 0;
        rebuildItems();
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // An index outside 0..count−1, or any index before an adapter is set, is silently ignored.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Clearing the drag offset keeps the chosen item exactly in the middle slot. Selecting the
        // current item again only redraws and notifies no one.
        offset = 0;
        if (index != currentItem) {
            changeItem(index);
        } else {
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        // The window is rebuilt before listeners run, so a listener that reads getCurrentItem or
        // redraws sees the new rows.
        rebuildItems();
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * 取当前项上下各HALF_ITEMS条，测量并排好。
     */
    private void rebuildItems() {
        // Old rows are cleared first, so no stale rows remain even when the adapter is null or
        // empty.
        itemsLayout.removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Keeps currentItem valid if the list shrank. An empty list gives 0, and then last is −1
        // and no rows are added.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // Takes up to three rows on each side. With 10 items: currentItem 1 gives rows 0..4;
        // currentItem 7 gives rows 4..9.
        firstItem = Math.max(0, currentItem - HALF_ITEMS);
        int last = Math.min(count - 1, currentItem + HALF_ITEMS);
        for (int i = firstItem; i <= last; i++) {
            // No old view is offered for reuse, so each rebuild asks the adapter for new row
            // views.
            itemsLayout.addView(viewAdapter.getItem(i, null, itemsLayout),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // getWidth is 0 before the first layout. onMeasure measures again with the real width.
        measureItems(getWidth());
    }

    private void measureItems(int width) {
        // The width is exact and the height unbounded, so the layout grows to hold every row in
        // the window.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
        // With no rows, itemHeight keeps its previous value.
        if (itemsLayout.getChildCount() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureItems(width);
        // A fallback of 40 dp per row lets an empty wheel still take five rows of height.
        if (itemHeight == 0) {
            itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
        // resolveSize keeps the five-row height inside the parent's limit.
        setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top edge of the middle slot. With a 200 px view and 40 px rows it is 80.
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.save();
        // Moves child (currentItem − firstItem) onto the middle slot, shifted by the drag offset.
        // For currentItem 7 and firstItem 4 the shift is 80 − 120 + offset = −40 + offset.
        canvas.translate(0, centerTop - (currentItem - firstItem) * itemHeight + offset);
        itemsLayout.draw(canvas);
        canvas.restore();
        // The divider lines are drawn after restore, so they stay fixed around the middle slot
        // while rows move.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed, but nothing scrolls until there are rows with a height.
        if (viewAdapter == null || itemHeight == 0) {
            return true;
        }
        // The detector must see UP before the check below. A fling started there leaves the
        // Scroller busy, so the snap is left to scrollRunnable.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A plain drag release with no fling snaps the leftover offset back to the middle.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()
                && scrolling) {
            justify();
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * 偏移超过半行就换到相邻一项；到两端后偏移最多半行。
     */
    private void doScroll(float delta) {
        // Each half row of offset moves the selection one item. With 40 px rows, currentItem 5 and
        // a +50 px drag, the offset passes 20, so the item becomes 4 and the offset 10. Dragging
        // down reaches earlier items.
        offset += delta;
        int count = viewAdapter.getItemsCount();
        int item = currentItem;
        while (offset > itemHeight / 2f && item > 0) {
            item--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f && item < count - 1) {
            item++;
            offset += itemHeight;
        }
        // At the first or last item the loops stop, so the offset is capped at half a row. A +50
        // px drag at item 0 rests at +20 until the snap returns it.
        offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
        if (item != currentItem) {
            // Changing the item rebuilds the row window, so the rows around the new current item
            // are always present.
            changeItem(item);
        } else {
            invalidate();
        }
    }

    /**
     * 把剩下的偏移滚回0，让当前项停在中间。
     */
    private void justify() {
        lastScrollY = 0;
        // Scrolls from y = 0 by −offset over 200 ms. scrollRunnable feeds each frame's change to
        // doScroll until the offset reaches about zero.
        scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
        postOnAnimation(scrollRunnable);
    }
}
