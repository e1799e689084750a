package com.bellerel.fastorder.Adapter.SectionList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a sectioned adapter that keeps the header of the first visible section drawn at
 * its top while the rows scroll. When the next section's header comes up, it pushes the pinned
 * header out. A scroll listener set from outside still gets every scroll event.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * What the list needs from its adapter to find and draw the pinned header.
     */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);
    }

    private OnScrollListener mOnScrollListener;
    private PinnedSectionedHeaderAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentSection = -1;
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mCurrentHeader = null;
        mCurrentSection = -1;
        mAdapter = (PinnedSectionedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mAdapter == null || getAdapter().getCount() == 0 || visibleItemCount == 0) {
            mCurrentHeader = null;
            mHeaderOffset = 0;
            invalidate();
            return;
        }
        int section = mAdapter.getSectionForPosition(firstVisibleItem);
        if (mCurrentHeader == null || section != mCurrentSection) {
            mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
            mCurrentSection = section;
        }
        measureHeader(mCurrentHeader);

        // The next header pushes the pinned one up once it reaches the pinned header's bottom.
        // A header row scrolled to the very top is hidden, since the pinned copy covers it.
        mHeaderOffset = 0;
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (mAdapter.isSectionHeader(i)) {
                View header = getChildAt(i - firstVisibleItem);
                float headerTop = header.getTop();
                float pinnedHeight = mCurrentHeader.getMeasuredHeight();
                header.setVisibility(VISIBLE);
                if (pinnedHeight >= headerTop && headerTop > 0) {
                    mHeaderOffset = headerTop - pinnedHeight;
                } else if (headerTop <= 0) {
                    header.setVisibility(INVISIBLE);
                }
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        if (header.isLayoutRequested() || header.getMeasuredWidth() != getWidth()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec;
            ViewGroup.LayoutParams params = header.getLayoutParams();
            if (params != null && params.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || mCurrentHeader == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(0, mHeaderOffset);
        // The header is drawn over the list's top rows, clipped to its own height.
        canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
        mCurrentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
