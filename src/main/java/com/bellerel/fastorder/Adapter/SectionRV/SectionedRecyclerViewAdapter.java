package com.bellerel.fastorder.Adapter.SectionRV;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter whose rows are grouped in sections. Each section shows a header row,
 * then its items, then a footer row when hasFooterInSection says so. Subclasses give the counts
 * and create and bind the three kinds of holder; the rows' adapter positions are mapped to
 * (section, position in section) here.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    public SectionedRecyclerViewAdapter() {
        super();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0, sections = getSectionCount(); s < sections; s++) {
            count += rowsInSection(s);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        if (place[1] < 0) {
            return TYPE_SECTION_HEADER;
        }
        if (place[1] >= getItemCountForSection(place[0])) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        int section = place[0];
        if (place[1] < 0) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (place[1] >= getItemCountForSection(section)) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, place[1]);
        }
    }

    /**
     * Header, items, and the footer if the section has one.
     */
    private int rowsInSection(int section) {
        return 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
    }

    /**
     * Maps an adapter position to {section, index in section}. The index is -1 for the header
     * and equals the section's item count for the footer.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int s = 0, sections = getSectionCount(); s < sections; s++) {
            int rows = rowsInSection(s);
            if (position < start + rows) {
                return new int[]{s, position - start - 1};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("position " + position + " out of " + start);
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
