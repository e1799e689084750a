// Stand-in for SmartRefreshLayout v1's com.scwang.smartrefresh.layout.SmartRefreshLayout: pull the content down at its top to refresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. A pull down by twice the header height while the content cannot scroll
 * up calls onRefresh; the content stays pulled down by the header height until finishRefresh.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private final int headerHeight;
    private View header;
    private OnRefreshListener onRefreshListener;
    private float downY;
    private float offset;
    private boolean dragging;
    private boolean refreshing;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * This stub's setRefreshHeader and setOnRefreshListener return nothing, while the library's
     * return the layout so that calls can be chained.
     */
    public void setRefreshHeader(RefreshHeader refreshHeader) {
        if (header != null) {
            removeView(header);
        }
        header = refreshHeader.getView();
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        moveTo(offset);
    }

    public void finishRefresh() {
        refreshing = false;
        moveTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float pulled = event.getY() - downY;
                if (!dragging && !refreshing && pulled > touchSlop && !content().canScrollVertically(-1)) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(Math.max(0, pulled / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= headerHeight) {
                        refreshing = true;
                        // On release the content jumps straight to the header height in this stub,
                        // and finishRefresh jumps it straight back to 0, where the library
                        // animates both moves.
                        moveTo(headerHeight);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        moveTo(0);
                    }
                }
                break;
        }
    }

    /**
     * The content is the layout's own child, which stays last because the header goes in first.
     */
    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    private void moveTo(float y) {
        offset = y;
        content().setTranslationY(y);
        if (header != null) {
            header.setTranslationY(y - headerHeight);
        }
    }
}
