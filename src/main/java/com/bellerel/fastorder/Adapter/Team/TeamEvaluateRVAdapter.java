/*
 * Binds each TeamEvaluateDto to a row of item_fg_evaluate, the same layout the store review list
 * uses. Each row shows the reviewer's name and logo, a read-only five-star rating, the review date
 * and text, and the team reply under a team-reply tag when one exists. The context is cast to
 * Activity for image loading.
 */
package com.bellerel.fastorder.Adapter.Team;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.List;

/**
 * 用于展示团队评价内容的Adapter
 */
public class TeamEvaluateRVAdapter extends AutoRVAdapter{
    public  static final int STAR_NUM_MAX = 5;


    public TeamEvaluateRVAdapter(Context context, List<TeamEvaluateDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TeamEvaluateDto item = (TeamEvaluateDto) list.get(position);
        ImageView customerLogo = holder.getImageView(R.id.iv_customer_logo);
        TextView customerName = holder.getTextView(R.id.tv_customer_name);
        // Resetting to the default image before the anonymity check stops a recycled row from
        // showing an earlier reviewer's logo.
        customerLogo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        // An anonymous flag of 0 shows the anonymous-user label. Other values load the logo and
        // prefix the DTO's name with three asterisks.
        if(item.getTeamEvaluate().getAnonymous() == 0){
            customerName.setText("匿名用户");
        }else {
            OSSImageUtil.getInstance().bindImage((Activity)context,null,item.getLogoUrl(),customerLogo);
            customerName.setText("***"+item.getName());
        }

        RatingBar ratingBar = (RatingBar) holder.get(R.id.rating_score);
        ratingBar.setNumStars(STAR_NUM_MAX);
        // byteValue narrows the level before the float conversion, so a level of 5 fills all five
        // stars; setIsIndicator makes the bar display-only.
        ratingBar.setRating(Float.valueOf(item.getTeamEvaluate().getLevel().byteValue()));
        ratingBar.setIsIndicator(true);
        TextView evaTime = holder.getTextView(R.id.tv_eva_time);
        evaTime.setText(DateUtils.dateToString(item.getTeamEvaluate().getCreateTime(), "yyyy-MM-dd"));
        TextView evaContent = holder.getTextView(R.id.tv_eva_content);
        evaContent.setText(item.getTeamEvaluate().getContent());
        // The reply block is set visible or gone on every bind, so a recycled row reflects only
        // this item's reply.
        if(item.getTeamReply()!=null){
            TextView replyTime = holder.getTextView(R.id.tv_reply_time);
            TextView replyContent = holder.getTextView(R.id.tv_reply_content);
            TextView replyTag = holder.getTextView(R.id.tv_reply);
            replyContent.setText(item.getTeamReply().getContent());
            replyTime.setText(DateUtils.dateToString(item.getTeamReply().getCreateTime(), "yyyy-MM-dd"));
            replyTag.setText("团队回复");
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
