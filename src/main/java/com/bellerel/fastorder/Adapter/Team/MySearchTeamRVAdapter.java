/*
 * Binds each Team to a row of item_search_my_team with its name, read-only level stars and logo.
 * Each row also has a select button that hands the row's Team to the listener set through
 * setTeamListener. The listener field is read when the button is pressed, not when the row is
 * bound, so setting it after binding still takes effect.
 */
package com.bellerel.fastorder.Adapter.Team;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 用于客户选择团队
 */
public class MySearchTeamRVAdapter extends AutoRVAdapter {

    /**
     * Receives the Team of the row whose select button is pressed; it must be set before the first
     * press reaches onClick.
     */
    private AdapterClickListener<Team> teamListener;
    public MySearchTeamRVAdapter(Context context, List<Team> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Team item = (Team) list.get(position);
        if (item.getName()!=null){
            holder.getTextView(R.id.tv_team_name).setText(item.getName());
        }
        RatingBar evaluateRb = (RatingBar) holder.get(R.id.rb_team);
        evaluateRb.setIsIndicator(true);
        // A null level skips setRating. Otherwise byteValue narrows the level before it becomes a
        // float, so a level of 4 shows 4.0 stars.
        if (item.getLevel()!=null){
            evaluateRb.setRating(Float.valueOf(item.getLevel().byteValue()));
        }
        CircleImageView teamCiv= (CircleImageView) holder.getImageView(R.id.civ_team_logo);
        // The logo is loaded only for a non-empty URL, and the context is cast to Activity for the
        // loader.
        if(!StringUtils.isEmpty(item.getLogoUrl())){
            OSSImageUtil.getInstance().bindImage((Activity) context,null,item.getLogoUrl(),teamCiv);
        }
        Button selectBtn = holder.getButton(R.id.bt_selectTeam);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamListener.OnClick(item);
            }
        });
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_search_my_team;
    }

    public AdapterClickListener<Team> getTeamListener() {
        return teamListener;
    }

    public void setTeamListener(AdapterClickListener<Team> teamListener) {
        this.teamListener = teamListener;
    }
}
