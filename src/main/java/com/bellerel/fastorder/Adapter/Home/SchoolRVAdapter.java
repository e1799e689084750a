/*
 * Lists schools from Dictionary entries as a flat list. It reuses the row layout of the sectioned
 * college list and reports taps on a row to an AdapterClickListener.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.content.Context;
import android.view.View;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;

import java.util.List;

public class SchoolRVAdapter extends AutoRVAdapter {
    /**
     * This listener is optional. While it is null, bound rows get no click handler.
     */
    private AdapterClickListener<Dictionary> listener;

    public SchoolRVAdapter(Context context, List<Dictionary> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.college_select_dec;
    }

    public void setItemClickListener(AdapterClickListener<Dictionary> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        final Dictionary school=(Dictionary) list.get(pos);
        holder.getTextView(R.id.tv_college_section_content).setText(school.getDicValue());
        // The listener is read at bind time, so it must be set before rows bind. Each click
        // delivers the Dictionary captured for that row.
        if (listener != null) {
            holder.get(R.id.ll_college).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnClick(school);
                }
            });
        }
    }
}
