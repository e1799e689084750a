/*
 * Binds the user's own store evaluations, one EvaluateDto per row, into item_mine_evaluate rows,
 * with AutoRVAdapter supplying the list, context and holder lookups. Each row shows the store
 * name, a read-only star rating, the date and the text. The merchant reply section appears only
 * when a reply exists. Tapping the store area opens that store's detail screen.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Evaluate.EvaluateDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.util.List;

public class MineEvaluateRVAdapter extends AutoRVAdapter {


    /**
     * The rating bar always has this many stars and the level is drawn against them; for example,
     * level 4 fills four of five stars.
     */
    public static final int STAR_NUM_MAX = 5;

    public MineEvaluateRVAdapter(Context context, List<EvaluateDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final EvaluateDto item = (EvaluateDto) list.get(position);
        holder.getTextView(R.id.tv_store_name).setText(item.getEvaluate().getStoreName());
        RatingBar ratingBar = (RatingBar) holder.get(R.id.rating_score);
        ratingBar.setNumStars(STAR_NUM_MAX);
        // The level is converted to a float, and setIsIndicator(true) makes the bar display-only
        // so the score cannot be changed by touch.
        ratingBar.setRating(Float.valueOf(item.getEvaluate().getLevel()));
        ratingBar.setIsIndicator(true);
        holder.getTextView(R.id.tv_eva_time).setText(DateUtils.dateToString(item.getEvaluate().getCreateTime(), "yyyy-MM-dd"));
        holder.getTextView(R.id.tv_eva_content).setText(item.getEvaluate().getContent());
        // Rows are recycled, so both branches set visibility; a recycled row therefore never shows
        // a reply section left over from a previous item.
        if (item.getReply() != null) {
            TextView tv_reply_time = holder.getTextView(R.id.tv_reply_time);
            TextView tv_reply_content = holder.getTextView(R.id.tv_reply_content);
            TextView tv_reply = holder.getTextView(R.id.tv_reply);
            tv_reply_content.setText(item.getReply().getContent());
            tv_reply_time.setText(DateUtils.dateToString(item.getReply().getCreateTime(), "yyyy-MM-dd"));
            tv_reply.setText("商家回复");
            holder.get(R.id.rl_reply).setVisibility(View.VISIBLE);
        } else {
            holder.get(R.id.rl_reply).setVisibility(View.GONE);
        }
        holder.get(R.id.rl_store).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The detail screen receives the store id as a string.
                StoreDetailActivity.actionStart(context, String.valueOf(item.getEvaluate().getStoreId()));
            }
        });
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_mine_evaluate;
    }


}
