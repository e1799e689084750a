package com.bellerel.fastorder.Adapter.SectionRV;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.R;

/**
 * Holder of an item row (R.layout.college_select_dec): the entry's text and its clickable area.
 */
public class DescHolder extends RecyclerView.ViewHolder {
    public TextView descView;
    public View ll_college;

    public DescHolder(View itemView) {
        super(itemView);
        descView = (TextView) itemView.findViewById(R.id.tv_college_section_content);
        ll_college = itemView.findViewById(R.id.ll_college);
    }
}
