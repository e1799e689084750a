/*
 * Fills each grid cell of item_grid_main_option with a MineGridOption's name and icon, with
 * AutoRVAdapter handling the list and view-holder lookups.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.MineGridOption;
import com.bellerel.fastorder.R;

import java.util.List;

public class MineGridOptionRVAdapter extends AutoRVAdapter{
    public MineGridOptionRVAdapter(Context context, List<MineGridOption> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MineGridOption mineGridOption = (MineGridOption)list.get(position);

        // A null name or icon skips that setter, leaving whatever the recycled view already shows.
        if (mineGridOption.getOption_name()!=null) {
            holder.getTextView(R.id.tv_option).setText(mineGridOption.getOption_name());
        }

        if(mineGridOption.getOption_icon()!=null){
            holder.getImageView(R.id.iv_option).setImageDrawable(mineGridOption.getOption_icon());
        }

    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        // Every option uses this one cell layout, whatever the viewType.
        return R.layout.item_grid_main_option;
    }


}
