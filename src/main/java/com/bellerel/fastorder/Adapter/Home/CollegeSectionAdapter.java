/*
 * Shows a sectioned list of schools. Each SchoolSection becomes a header with its tag name,
 * followed by one row per Dictionary in its tag list, and there are no footers. The base
 * SectionedRecyclerViewAdapter uses getSectionCount and getItemCountForSection to lay out
 * positions. It then calls the create and bind hooks with a section index and an item index inside
 * that section. The count methods dereference allTagList, which is null until setData runs.
 * Tapping a row passes that row's Dictionary to the listener.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellerel.fastorder.Adapter.SectionRV.DescHolder;
import com.bellerel.fastorder.Adapter.SectionRV.HeaderHolder;
import com.bellerel.fastorder.Adapter.SectionRV.SectionedRecyclerViewAdapter;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Entity.SchoolSection;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;

import java.util.List;

public class CollegeSectionAdapter extends SectionedRecyclerViewAdapter<HeaderHolder,
        DescHolder, RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the whole data set, which setData replaces as one list. The item at (section,
     * position) is allTagList.get(section).getTagInfoList().get(position).
     */
    public List<SchoolSection> allTagList;
    private AdapterClickListener<Dictionary> listener;


    public CollegeSectionAdapter(Context mContext) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<SchoolSection> allTagList) {
        this.allTagList = allTagList;
        // notifyDataSetChanged makes the RecyclerView query the section and item counts again, so
        // the new list is laid out from scratch.
        notifyDataSetChanged();
    }

    public void setItemClickListener(AdapterClickListener<Dictionary> listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // The item count for a section is the size of its tag list. For example, a section holding
        // 4 schools produces one header followed by 4 rows.
        return (allTagList.get(section).getTagInfoList().isEmpty()) ? 0 : allTagList.get(section).getTagInfoList().size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected int getSectionCount() {
        // The section count is the number of SchoolSection entries, one header each.
        return (allTagList.isEmpty()) ? 0 : allTagList.size();
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.college_select_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // No footer holder is ever needed, because hasFooterInSection returns false for every
        // section.
        return null;
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.college_select_dec, parent, false);
        return new DescHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        holder.titleView.setText(allTagList.get(section).getTagsName());
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, final int section, final int position) {
        holder.descView.setText(allTagList.get(section).getTagInfoList().get(position).getDicValue());
        // The listener is read at bind time, so it must be set before rows are bound for those
        // rows to be clickable.
        if (listener != null) {
            holder.ll_college.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // section and position are captured as final values by the anonymous listener.
                    // The Dictionary is looked up in the current allTagList when the click
                    // happens, not when the row was bound.
                    listener.OnClick(allTagList.get(section).getTagInfoList().get(position));
                }
            });
        }
    }
}
