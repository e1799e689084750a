/*
 * Binds store search results into rows showing the store name, a read-only star rating and a
 * combined location line.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.content.Context;
import android.widget.RatingBar;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Store.Store;
import com.bellerel.fastorder.R;

import java.util.List;

public class SearchStoreRVAdapter extends AutoRVAdapter {
    public SearchStoreRVAdapter(Context context, List<Store> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_search_store;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Store store=(Store) list.get(pos);
        if(store.getName()!=null) {
            holder.getTextView(R.id.tv_food_name).setText(store.getName());
        }
        RatingBar rating_level= (RatingBar) holder.get(R.id.rb_store);
        // Marking the bar as an indicator keeps the user's touches from changing the rating.
        rating_level.setIsIndicator(true);
        if(store.getLevel()!=null) {
            // The level string is parsed with Float.valueOf. For example, "4.5" fills four and a
            // half stars, while non-numeric text throws NumberFormatException.
            rating_level.setRating(Float.valueOf(store.getLevel()));
        }
        // The location line joins the restaurant and the address detail with no separator and
        // skips null parts. When both are null, the line is the empty string.
        String store_name="";
        if(store.getRestaurant()!=null) {
            store_name+=store.getRestaurant();
        }

        if(store.getAddressdetail()!=null) {
            store_name+=store.getAddressdetail();
        }
        holder.getTextView(R.id.tv_store_name).setText(store_name);
    }
}
