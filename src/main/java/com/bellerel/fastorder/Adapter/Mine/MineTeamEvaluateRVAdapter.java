/*
 * Binds the user's team reviews (TeamEvaluateDto) to the same item_mine_evaluate row the store
 * review adapter uses, showing the name, a read-only star rating, the review date and its content.
 * A team reply, when present, fills and shows the reply block with the team-reply label; otherwise
 * the block is hidden. Tapping the detail area opens TeamShowActivity for the item's team.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Team.TeamShowActivity;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.util.List;

public class MineTeamEvaluateRVAdapter extends AutoRVAdapter {

    /**
     * The number of stars drawn on every rating bar.
     */
    public static final int STAR_NUM_MAX = 5;

    public MineTeamEvaluateRVAdapter(Context context, List<TeamEvaluateDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TeamEvaluateDto item = (TeamEvaluateDto) list.get(position);
        holder.getTextView(R.id.tv_name).setText(item.getName());
        RatingBar ratingBar = (RatingBar) holder.get(R.id.rating_score);
        ratingBar.setNumStars(STAR_NUM_MAX);
        // The level is converted through Float.valueOf, so a level of 3 fills three of the five
        // stars.
        ratingBar.setRating(Float.valueOf(item.getTeamEvaluate().getLevel()));
        ratingBar.setIsIndicator(true); //不可点击
        holder.getTextView(R.id.tv_eva_time).setText(DateUtils.dateToString(item.getTeamEvaluate().getCreateTime(), "yyyy-MM-dd"));
        holder.getTextView(R.id.tv_eva_content).setText(item.getTeamEvaluate().getContent());
        // Visibility is set in both branches because holders are reused; a row without a reply
        // would otherwise keep a previous row's reply block.
        if (item.getTeamReply() != null) {
            TextView tv_reply_time = holder.getTextView(R.id.tv_reply_time);
            TextView tv_reply_content = holder.getTextView(R.id.tv_reply_content);
            TextView tv_reply = holder.getTextView(R.id.tv_reply);
            tv_reply_content.setText(item.getTeamReply().getContent());
            tv_reply_time.setText(DateUtils.dateToString(item.getTeamReply().getCreateTime(), "yyyy-MM-dd"));
            tv_reply.setText("团队回复");
            holder.get(R.id.rl_reply).setVisibility(View.VISIBLE);
        } else {
            holder.get(R.id.rl_reply).setVisibility(View.GONE);
        }
        holder.get(R.id.rl_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole team object from the item is handed to TeamShowActivity, not just an
                // id.
                TeamShowActivity.actionStart(context, item.getTeam());
            }
        });
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_mine_evaluate;
    }
}
