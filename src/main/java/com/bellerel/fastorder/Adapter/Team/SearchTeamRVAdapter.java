/*
 * Binds each Team to a row of item_search_team showing its name, a read-only star rating from its
 * level, and its logo; rows here carry no click handling.
 */
package com.bellerel.fastorder.Adapter.Team;

import android.app.Activity;
import android.content.Context;
import android.widget.RatingBar;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchTeamRVAdapter extends AutoRVAdapter {
    public SearchTeamRVAdapter(Context context, List<Team> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Team item = (Team)list.get(position);
        if (item.getName()!=null){
            holder.getTextView(R.id.tv_team_name).setText(item.getName());
        }
        RatingBar evaluateRb = (RatingBar) holder.get(R.id.rb_team);
        evaluateRb.setIsIndicator(true);
        // A null level skips the rating. Otherwise byteValue narrows the level before it becomes a
        // float, so a level of 2 shows 2.0 stars.
        if (item.getLevel()!=null){
            evaluateRb.setRating(Float.valueOf(item.getLevel().byteValue()));
        }
        CircleImageView teamCiv= (CircleImageView) holder.getImageView(R.id.civ_team_logo);
        // The context is cast to Activity for the image loader, so this adapter must be built with
        // an Activity.
        if(!StringUtils.isEmpty(item.getLogoUrl())){
            OSSImageUtil.getInstance().bindImage((Activity) context,null,item.getLogoUrl(),teamCiv);
        }

    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_search_team;
    }

}
