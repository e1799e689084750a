/*
 * Pull-to-refresh container: the one child from XML fills the view, and an optional header and
 * footer sit just above and below it, off screen. A drag scrolls the whole group, so a negative
 * scrollY reveals the header and a positive one reveals the footer. onInterceptTouchEvent takes
 * over a move once startDrag sees it pass the touch slop toward an edge the content cannot scroll
 * past. onTouchEvent then follows the finger, and release either holds the header or footer open
 * and calls the listener, or animates back. The loading flag blocks new drags until
 * onFinishFreshAndLoad clears it.
 */
package com.bellerel.fastorder.Widget.Fresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载容器。XML里只放一个内容控件(RecyclerView、ScrollView等)。
 * 内容到顶时下拉回调onRefresh，到底时上拉回调onLoadmore；没有设置头部(尾部)的方向不能拖动。
 * 回调后头部(尾部)停在"正在刷新"，直到调用onFinishFreshAndLoad。
 */
public class SpringView extends ViewGroup {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * FOLLOW: 头部和尾部跟随内容一起移动。
     */
    public enum Type {
        FOLLOW
    }

    /**
     * 头部、尾部的基类：一行文字，随拖动状态变化。
     */
    public abstract static class DragView extends TextView {
        private final String normalText;
        private final String limitText;
        private final String loadingText;

        protected DragView(Context context, String normalText, String limitText, String loadingText) {
            super(context);
            this.normalText = normalText;
            this.limitText = limitText;
            this.loadingText = loadingText;
            // The text gets 15dp above and below it. The resulting height is also the pull
            // distance at which the text switches and at which a release starts loading.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setText(normalText);
        }

        void onPull(boolean overLimit) {
            setText(overLimit ? limitText : normalText);
        }

        void onLoading() {
            setText(loadingText);
        }

        void onReset() {
            setText(normalText);
        }
    }

    /**
     * The scroll moves half as far as the finger, so a 60px header needs about 120px of travel
     * past the slop point.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int BACK_DURATION = 300;

    private View content;
    private DragView header;
    private DragView footer;
    private OnFreshListener listener;
    private ValueAnimator backAnimator;
    private final int touchSlop;

    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Marks which edge the current drag uses: true for the header, false for the footer.
     */
    private boolean pullingDown;
    /**
     * Set from a release past the limit until onFinishFreshAndLoad runs; while it is set,
     * startDrag refuses every drag.
     */
    private boolean loading;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is taken only here, so a SpringView built in code without inflation measures
        // and lays out no content. A header and footer added through the setters come after it in
        // child order.
        content = getChildAt(0);
    }

    public void setType(Type type) {
        // FOLLOW是唯一的样式，头部尾部本来就跟随内容移动
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragView header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooter(DragView footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 结束刷新和加载，头部尾部收回。
     */
    public void onFinishFreshAndLoad() {
        // Clearing loading lets startDrag accept drags again. Both texts are reset, whichever edge
        // was loading.
        loading = false;
        if (header != null) {
            header.onReset();
        }
        if (footer != null) {
            footer.onReset();
        }
        scrollBack(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            // The first pass finds the content's preferred size. The group then resolves that size
            // against its own spec and remeasures the content exactly, so it fills the group.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The header and footer get the full width and their natural height, and that height
        // becomes the pull limit.
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (header != null) {
            header.measure(exactWidth, free);
        }
        if (footer != null) {
            footer.measure(exactWidth, free);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        if (header != null) {
            // The header is placed at negative y, above the visible area, so it only shows once
            // scrollY goes below zero.
            header.layout(0, -header.getMeasuredHeight(), width, 0);
        }
        if (footer != null) {
            footer.layout(0, height, width, height + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts fresh here; downY is the reference point that startDrag
                // measures the slop against.
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                // Claiming the down event lets this group receive the later moves when no child
                // consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDrag(ev.getY())) {
                    return true;
                }
                // For example, when the finger moves 40px down, dy is 20, and from scrollY 0 the
                // new scroll is -20.
                float dy = (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                DragView view = pullingDown ? header : footer;
                int scroll = (int) (getScrollY() - dy);
                // The clamp stops a drag from crossing zero into the other edge. For example,
                // pushing the header back up stops at 0.
                scroll = pullingDown ? Math.min(0, scroll) : Math.max(0, scroll);
                scrollTo(0, scroll);
                view.onPull(Math.abs(scroll) >= view.getHeight());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startDrag(float y) {
        if (loading || content == null) {
            return false;
        }
        float dy = y - downY;
        // Direction -1 asks whether the content can still scroll toward its top; a downward move
        // becomes a pull only when it cannot.
        if (dy > touchSlop && header != null && !canScroll(content, -1)) {
            pullingDown = true;
        } else if (dy < -touchSlop && footer != null && !canScroll(content, 1)) {
            pullingDown = false;
        } else {
            return false;
        }
        dragging = true;
        // Resetting lastY here keeps the slop distance from being added to the first scroll step.
        lastY = y;
        if (backAnimator != null) {
            // A return animation that is still running would otherwise keep overwriting the scroll
            // the finger sets.
            backAnimator.cancel();
        }
        return true;
    }

    private void release() {
        DragView view = pullingDown ? header : footer;
        // Past the limit, the view settles at exactly its own height, e.g. -60 for a 60px header,
        // and stays there while loading.
        if (Math.abs(getScrollY()) >= view.getHeight()) {
            loading = true;
            view.onLoading();
            scrollBack(pullingDown ? -view.getHeight() : view.getHeight());
            if (pullingDown) {
                listener.onRefresh();
            } else {
                listener.onLoadmore();
            }
        } else {
            view.onReset();
            scrollBack(0);
        }
    }

    private void scrollBack(int target) {
        if (backAnimator != null) {
            // Only one animator may drive scrollTo at a time; otherwise two animators would fight
            // over the position.
            backAnimator.cancel();
        }
        backAnimator = ValueAnimator.ofInt(getScrollY(), target);
        backAnimator.setDuration(BACK_DURATION);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        backAnimator.start();
    }

    /**
     * 内容(或它里面的某个控件)还能朝这个方向滚动时不拦截。列表自己判断能否滚动，不看它的行。
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Invisible children are skipped. Any visible descendant that can scroll, such as
                // a ScrollView inside a LinearLayout, blocks the pull.
                if (group.getChildAt(i).getVisibility() == VISIBLE && canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
