/*
 * Binds each TeamEvaluateDto to a row of item_my_team_evaluate, showing the reviewer's name and
 * logo, a five-star rating, and the review date and text. Rows that have a team reply show the
 * reply block under a team-reply tag. Rows without one show a reply button instead, which passes
 * the row's item to the listener set through setListener. The listener is checked at bind time, so
 * it must be set before rows are bound for the button to respond.
 */
package com.bellerel.fastorder.Adapter.Team;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.List;

public class MyTeamEvaluateRVAdapter extends AutoRVAdapter {
    public static final int STAR_NUM_MAX = 5;

    /**
     * Called with the review whose reply button is pressed; it is consulted only while binding
     * rows that have no team reply.
     */
    private AdapterClickListener<TeamEvaluateDto> listener;

    public MyTeamEvaluateRVAdapter(Context context, List<TeamEvaluateDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextView takerName, evaTime, evaContent, replyTime, replyContent, replyTag,replyBtn;
        RatingBar ratingBar;
        ImageView takerLogo,replyLogo;
        RelativeLayout rlReply;
        final TeamEvaluateDto item = (TeamEvaluateDto) list.get(position);
        takerLogo = holder.getImageView(R.id.iv_customer_logo);
        takerName = holder.getTextView(R.id.taker_name);
        // An anonymous flag of 0 shows the anonymous-user label and the default image. Other
        // values load the reviewer's logo and show the name behind three asterisks.
        if(item.getTeamEvaluate().getAnonymous() == 0){
            takerName.setText("匿名用户");
            takerLogo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        }else {
            OSSImageUtil.getInstance().bindImage((Activity)context,null,item.getLogoUrl(),takerLogo);
            takerName.setText("***"+item.getName());
        }

        ratingBar = (RatingBar) holder.get(R.id.rating_score);
        ratingBar.setNumStars(STAR_NUM_MAX);
        // getLevel is narrowed with byteValue and then widened to float, so a level of 3 gives a
        // rating of 3.0 out of the five stars.
        ratingBar.setRating(Float.valueOf(item.getTeamEvaluate().getLevel().byteValue()));
        evaTime = holder.getTextView(R.id.tv_eva_time);
        evaTime.setText(DateUtils.dateToString(item.getTeamEvaluate().getCreateTime(), "yyyy-MM-dd"));
        evaContent = holder.getTextView(R.id.tv_eva_content);
        evaContent.setText(item.getTeamEvaluate().getContent());
        rlReply = (RelativeLayout) holder.get(R.id.rl_reply);
        // Each branch makes exactly one of the reply block and the reply button visible and hides
        // the other, so a recycled row never shows both.
        if(item.getTeamReply()!=null){
            replyTime = holder.getTextView(R.id.tv_reply_time);
            replyContent = holder.getTextView(R.id.tv_reply_content);
            replyTag = holder.getTextView(R.id.tv_reply);
            replyContent.setText(item.getTeamReply().getContent());
            replyTime.setText(DateUtils.dateToString(item.getTeamReply().getCreateTime(), "yyyy-MM-dd"));
            replyTag.setText("团队回复");
            holder.get(R.id.ll_reply).setVisibility(View.GONE);
            rlReply.setVisibility(View.VISIBLE);
        }else {
            replyBtn = holder.getTextView(R.id.tv_reply_option);
            replyBtn.setText("回复");
            replyLogo = holder.getImageView(R.id.iv_reply);
            replyLogo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.reply));
            LinearLayout llReply = (LinearLayout) holder.get(R.id.ll_reply);
            rlReply.setVisibility(View.GONE);//回复设置为不可见
            llReply.setVisibility(View.VISIBLE);
            //点击后回复评价
            llReply.setClickable(true);
            // A listener set after this row was bound is not attached until the row is bound
            // again.
            if (listener !=null){
                llReply.setOnClickListener(new View.OnClickListener() {//设置点击事件，
                    @Override
                    public void onClick(View v) {
                        listener.OnClick(item);
                    }
                });
            }
        }
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_my_team_evaluate;
    }

    public AdapterClickListener<TeamEvaluateDto> getListener() {
        return listener;
    }

    public void setListener(AdapterClickListener<TeamEvaluateDto> listener) {
        this.listener = listener;
    }
}
