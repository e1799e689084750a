/*
 * Binds store rows for the store listing. A row shows the name, sales, location, lowest price,
 * logo, a read-only rating, an entered/not-entered marker and a brand label. The type parameter T
 * is used only to cast the adapter's context when loading the logo through OSSImageUtil.
 * Brand-label visibility follows the static StoreSortActivity.isBrand flag, which every row reads.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bellerel.fastorder.Activities.Home.StoreSortActivity;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Store.Store;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.math.BigDecimal;
import java.util.List;

public class StoreRVAdapter<T extends Activity> extends AutoRVAdapter {
    public StoreRVAdapter(Context context, List<Store> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_store;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Store store=(Store) list.get(pos);
        if(store.getName()!=null) {
            holder.getTextView(R.id.tv_food_name).setText(store.getName());
        }
        if(store.getSales()!=null) {
            // The sales value is appended after a fixed label prefix.
            holder.getTextView(R.id.tv_month_sale).setText("销量"+store.getSales());
        }
        // As in the search adapter, the restaurant and the address detail are joined with no
        // separator, and null parts are skipped.
        String store_name="";
        if(store.getRestaurant()!=null) {
            store_name+=store.getRestaurant();
        }

        if(store.getAddressdetail()!=null) {
            store_name+=store.getAddressdetail();
        }
        holder.getTextView(R.id.tv_store_name).setText(store_name);

        if(store.getLowPrice()!=null) {
            // The price is rounded half-up to 2 decimals, then turned into a double, which drops
            // trailing zeros. For example, 12.345 shows "¥12.35", 12.50 shows "¥12.5" and 12 shows
            // "¥12.0".
            holder.getTextView(R.id.tv_low_price).setText("¥"+ String.valueOf(store.getLowPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
        }

        ImageView logo_image=holder.getImageView(R.id.iv_store_logo);
        // The placeholder drawable is set first so that a recycled row shows it, not the previous
        // store's logo. It stays when this store has no logo URL.
        logo_image.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.food));
        if(store.getLogoUrl() !=null)
            OSSImageUtil.getInstance().bindImage((T)context,null, store.getLogoUrl(), logo_image);
        RatingBar rating_score= (RatingBar) holder.get(R.id.rating_score);
        rating_score.setIsIndicator(true);
        if(store.getLevel()!=null) {
            rating_score.setRating(Float.valueOf(store.getLevel()));
        }
        // An enter value of 0 picks the tick_0 image with one fixed label. Any other value picks
        // tick_1 with the other label.
        if(store.getEnter()==0) {
            holder.getImageView(R.id.iv_enter_tick).setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_0));
            holder.getTextView(R.id.tv_enter).setText("未入驻");
        }else {
            holder.getImageView(R.id.iv_enter_tick).setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_1));
            holder.getTextView(R.id.tv_enter).setText("已入驻");
        }

        // The static flag is read at bind time, so a change to it only shows on rows as they are
        // bound again.
        if(StoreSortActivity.isBrand){
            holder.getImageView(R.id.iv_store_lab).setVisibility(View.VISIBLE);
        }else {
            holder.getImageView(R.id.iv_store_lab).setVisibility(View.GONE);
        }
    }

}
