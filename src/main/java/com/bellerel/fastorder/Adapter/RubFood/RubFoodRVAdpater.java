package com.bellerel.fastorder.Adapter.RubFood;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.RubFood.ActiveFoodDto;
import com.bellerel.fastorder.Entity.RubFood.MealActiveDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 抢饭列表: one row per meal activity, with the food's picture and name, the store, the activity
 * price, the portions left and the activity's time of day. The context must be an Activity, for
 * the image loader.
 */
public class RubFoodRVAdpater extends AutoRVAdapter {

    public RubFoodRVAdpater(Context context, List<ActiveFoodDto> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_rub_food;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActiveFoodDto item = (ActiveFoodDto) list.get(position);
        MealActiveDto active = item.getMealActiveDto();

        ImageView iv_food = holder.getImageView(R.id.iv_rub_food_logo);
        // A row without a picture gets the default image, which also replaces a recycled row's.
        if (StringUtils.isEmpty(item.getFood().getLogoUrl())) {
            iv_food.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        } else {
            OSSImageUtil.getInstance().bindImage((Activity) context, null, item.getFood().getLogoUrl(), iv_food);
        }
        holder.getTextView(R.id.tv_rub_food_name).setText(item.getFood().getName());
        holder.getTextView(R.id.tv_rub_food_store).setText(active.getStoreName() + "  " + active.getRestaurant());
        holder.getTextView(R.id.tv_rub_food_price).setText("¥" + active.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        holder.getTextView(R.id.tv_rub_food_remain).setText("剩余" + active.getRemain() + "份");
        // Only the time of day matters: grabbing is open until the begin time.
        holder.getTextView(R.id.tv_rub_food_time).setText(DateUtils.dateToString(active.getBeginTime(), "HH:mm")
                + " - " + DateUtils.dateToString(active.getEndTime(), "HH:mm"));
    }
}
