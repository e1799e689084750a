/*
 * Binds one store review per row of a RecyclerView of EvaluateDto items into the item_fg_evaluate
 * layout. Each row gets the customer identity, a star rating, the review date and text, and an
 * optional merchant reply block. The AutoRVAdapter base class holds the list and context and
 * supplies ViewHolder lookups. This subclass only provides the layout id and the per-row binding.
 */
package com.bellerel.fastorder.Adapter.Store;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Evaluate.EvaluateDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.List;

/**
 * 店家评论详细项的适配器类
 */
public class EvaluateRVAdapter extends AutoRVAdapter{
    /**
     * Fixed star count for the rating bar; the review level is drawn against this scale.
     */
    public static final int STAR_NUM_MAX = 5;
    public EvaluateRVAdapter(Context context, List<EvaluateDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EvaluateDto dto = (EvaluateDto)list.get(position);
        ImageView iv_customer_logo = holder.getImageView(R.id.iv_customer_logo);
        TextView tv_customer_name = holder.getTextView(R.id.tv_customer_name);
        // An anonymous flag of 0 shows the placeholder name and the default drawable; any other
        // value loads the customer logo and shows the name with a leading *** prefix.
        if (dto.getEvaluate().getAnonymous() == 0){
            tv_customer_name.setText("匿名用户");
            iv_customer_logo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        }else{
            // The context is cast to StoreDetailActivity, so this adapter must be built with that
            // activity as its context or binding throws ClassCastException.
            OSSImageUtil.getInstance().bindImage((StoreDetailActivity) context, null, dto.getLogoUrl(), iv_customer_logo);
            tv_customer_name.setText("***" + dto.getEvaluate().getCustomerName());
        }
        RatingBar ratingBar = (RatingBar) holder.get(R.id.rating_score);
        ratingBar.setNumStars(STAR_NUM_MAX);
        ratingBar.setRating(Float.valueOf(dto.getEvaluate().getLevel()));
        // Indicator mode makes the bar read-only, so users cannot change the shown score.
        ratingBar.setIsIndicator(true);
        //评论时间
        holder.getTextView(R.id.tv_eva_time).setText(DateUtils.dateToString(dto.getEvaluate().getCreateTime(), "yyyy-MM-dd"));
        //评论内容
        holder.getTextView(R.id.tv_eva_content).setText(dto.getEvaluate().getContent());
        //商家回复
        if (dto.getReply() != null){
            TextView tv_reply_time = holder.getTextView(R.id.tv_reply_time);
            TextView tv_reply_content = holder.getTextView(R.id.tv_reply_content);
            TextView tv_reply = holder.getTextView(R.id.tv_reply);
            tv_reply_content.setText(dto.getReply().getContent());
            tv_reply_time.setText(DateUtils.dateToString(dto.getReply().getCreateTime(), "yyyy-MM-dd"));
            tv_reply.setText("商家回复");
            holder.get(R.id.rl_reply).setVisibility(View.VISIBLE);
        } else {
            // Visibility is set in both branches because ViewHolders are reused; without the GONE
            // branch, a reply bound for an earlier row would still show on a row that has none.
            holder.get(R.id.rl_reply).setVisibility(View.GONE);
        }
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_fg_evaluate;
    }
}
