/*
 * Binds the user's store reviews (EvaluateDto) to item_mine_evaluate rows, showing the store name,
 * a read-only star rating, the review date and its content. When the review has a store reply, the
 * reply block is shown with its content, date and the merchant-reply label; otherwise it is
 * hidden. Tapping the row's detail area opens StoreDetailActivity for the reviewed store.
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

/**
 * 我的评论  商家.
 */
public class MineStoreEvaluateRVAdapter extends AutoRVAdapter {

    /**
     * The number of stars drawn on every rating bar.
     */
    public static final int STAR_NUM_MAX = 5;

    public MineStoreEvaluateRVAdapter(Context context, List<EvaluateDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EvaluateDto item = (EvaluateDto) list.get(position);
        holder.getTextView(R.id.tv_name).setText(item.getEvaluate().getStoreName());
        RatingBar ratingBar = (RatingBar) holder.get(R.id.rating_score);
        ratingBar.setNumStars(STAR_NUM_MAX);
        // The level is converted through Float.valueOf, so a level of 4 fills four of the five
        // stars.
        ratingBar.setRating(Float.valueOf(item.getEvaluate().getLevel()));
        ratingBar.setIsIndicator(true); //不可点击
        holder.getTextView(R.id.tv_eva_time).setText(DateUtils.dateToString(item.getEvaluate().getCreateTime(), "yyyy-MM-dd"));
        holder.getTextView(R.id.tv_eva_content).setText(item.getEvaluate().getContent());
        // Visibility is set in both branches because holders are reused; a row without a reply
        // would otherwise keep a previous row's reply block.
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
        // The store id is passed to StoreDetailActivity as a string.
        holder.get(R.id.rl_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetailActivity.actionStart(context, String.valueOf(item.getEvaluate().getStoreId()));
            }
        });
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        // Shares its row layout with the team review adapter.
        return R.layout.item_mine_evaluate;
    }
}
