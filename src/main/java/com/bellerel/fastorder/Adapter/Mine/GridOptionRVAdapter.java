/*
 * Shows each GridOption in an item_grid_main_option cell, putting its name in the text view and
 * its drawable in the image view. When a field is null that view is left untouched, so it keeps
 * whatever the layout or an earlier binding put there.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.GridOption;
import com.bellerel.fastorder.R;

import java.util.List;

/**
 * 九宫格适配器.
 */
public class GridOptionRVAdapter extends AutoRVAdapter {

    public GridOptionRVAdapter(Context context, List<GridOption> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GridOption option = (GridOption) list.get(position);
        if (option.getOption_name() != null) {
            holder.getTextView(R.id.tv_option).setText(option.getOption_name());
        }
        if (option.getOption_icon() != null) {
            holder.getImageView(R.id.iv_option).setImageDrawable(option.getOption_icon());
        }
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        // Every cell uses the same layout, whatever its view type.
        return R.layout.item_grid_main_option;
    }
}
