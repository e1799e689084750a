/*
 * Shows store category tiles, each with its name and an icon chosen by matching that name against
 * four fixed category names.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.content.Context;
import android.widget.ImageView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Store.Sort;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.List;

public class StoreSortRVAdapter extends AutoRVAdapter {
    public StoreSortRVAdapter(Context context, List<Sort> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.store_sort_item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Sort sort=(Sort) list.get(pos);
        ImageView imageView=holder.getImageView(R.id.iv_store_sort);
        holder.getTextView(R.id.tv_store_sort).setText(sort.getSortName());
        // Names are compared for exact equality, and a null sort name would throw
        // NullPointerException. A name matching none of the four leaves the image view unchanged.
        if(sort.getSortName().equals("美食")){
            imageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.meishi));
        }else if(sort.getSortName().equals("品牌馆")){
            imageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.brand));
        }else if(sort.getSortName().equals("早餐")){
            imageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.breakfast));
        }else if(sort.getSortName().equals("抢饭")){
            imageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.rub_food));
        }
    }
}
