package com.bellerel.fastorder.Adapter.SectionRV;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.R;

/**
 * Holder of a section header row (R.layout.college_select_header): the section title.
 */
public class HeaderHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public HeaderHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_college_section_content);
    }
}
