/*
 * Binds each EvaluateDto to a row of the item_fg_evaluate layout, showing the reviewer's name and
 * logo, a read-only star rating, the review date and text, and the merchant reply when there is
 * one. The context is cast to Activity for image loading, so the adapter must be built with an
 * Activity.
 */
package com.bellerel.fastorder.Adapter.Store;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Evaluate.EvaluateDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.List;

public class StoreEvaluateRVAdapter extends AutoRVAdapter  {
    /**
     * Number of stars the rating bar is given on each bind.
     */
    public  static final int STAR_NUM_MAX = 5;


    public StoreEvaluateRVAdapter(Context context, List<EvaluateDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextView customerName, evaContent, replyTime, replyContent,replyTag,evaTime;
        RatingBar ratingBar;
        ImageView customerLogo;
        final EvaluateDto item = (EvaluateDto) list.get(position);
        customerLogo = holder.getImageView(R.id.iv_customer_logo);
        customerName = holder.getTextView(R.id.tv_customer_name);
        // The default image is set before the anonymity check, so a recycled row never keeps an
        // earlier reviewer's logo when this review loads none.
        customerLogo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        // When the anonymous flag is 0, the row shows the anonymous-user label and keeps the
        // default image. Any other value loads the logo and prefixes the customer name with three
        // asterisks.
        if(item.getEvaluate().getAnonymous() == 0){
            customerName.setText("匿名用户");
        }else {
            OSSImageUtil.getInstance().bindImage((Activity)context,null,item.getLogoUrl(),customerLogo);
            customerName.setText("***"+item.getEvaluate().getCustomerName());
        }

        ratingBar = (RatingBar) holder.get(R.id.rating_score);
        ratingBar.setNumStars(STAR_NUM_MAX);
        ratingBar.setRating(Float.valueOf(item.getEvaluate().getLevel()));
        ratingBar.setIsIndicator(true);
        evaTime = holder.getTextView(R.id.tv_eva_time);
        evaTime.setText(DateUtils.dateToString(item.getEvaluate().getCreateTime(), "yyyy-MM-dd"));
        evaContent = holder.getTextView(R.id.tv_eva_content);
        evaContent.setText(item.getEvaluate().getContent());
        // The reply block is shown or hidden on every bind, because a recycled row may come from
        // an earlier item that had a reply.
        if(item.getReply()!=null){
            replyTime = holder.getTextView(R.id.tv_reply_time);
            replyContent = holder.getTextView(R.id.tv_reply_content);
            replyTag = holder.getTextView(R.id.tv_reply);
            replyContent.setText(item.getReply().getContent());
            replyTime.setText(DateUtils.dateToString(item.getReply().getCreateTime(), "yyyy-MM-dd"));
            replyTag.setText("商家回复");
            holder.get(R.id.rl_reply).setVisibility(View.VISIBLE);
        }else {
            holder.get(R.id.rl_reply).setVisibility(View.GONE);
        }
    }


    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_fg_evaluate;
    }
}
