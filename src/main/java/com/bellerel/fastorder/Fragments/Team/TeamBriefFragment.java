/*
 * Shows a team's profile from two sources: fields already on the Team object the host activity
 * received in its intent under "team", and counts fetched from "/team/info". initView fills the
 * name, brief, university, level and prices at once, then sends the request; TeamBriefCallBack
 * fills the captain avatar, captain name and order and member counts when the reply arrives. The
 * inflated view is cached, so the setup and the request run only on the first onCreateView;
 * onDestroyView detaches the cached view so it can be attached again. getInstance hands out one
 * shared instance until recycleInstance clears it.
 */
package com.bellerel.fastorder.Fragments.Team;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Entity.TeamBriefDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *          1.展示组信息
 */
@ContentView(R.layout.fg_team_brief)
public class TeamBriefFragment extends Fragment {


    /**
     * Shared instance returned by getInstance; it lives until recycleInstance sets it back to
     * null.
     */
    private static TeamBriefFragment fragment;

    @ViewInject(R.id.civ_captain)
    private CircleImageView civ_captain;               //队长头像

    @ViewInject(R.id.tv_team_name)
    private TextView tv_team_name;                     //组名

    @ViewInject(R.id.tv_brief)
    private TextView tv_brief;                         //组简介

    @ViewInject(R.id.tv_university)
    private TextView tv_university;                    //所属学校

    @ViewInject(R.id.tv_level)
    private TextView tv_level;                         //星级

    @ViewInject(R.id.tv_captain_name)
    private TextView tv_captain_name;                  //队长用户名

    @ViewInject(R.id.tv_leg_price)
    private TextView tv_leg_price;                     //每腿费用

    @ViewInject(R.id.tv_food_price)
    private TextView tv_food_price;                    //每餐费用

    @ViewInject(R.id.tv_order_all)
    private TextView tv_order_all;                     //总接单数

    @ViewInject(R.id.tv_order_month)
    private TextView tv_order_month;                   //月接单数

    @ViewInject(R.id.tv_member)
    private TextView tv_member;                        //组员数

    /**
     * Read from the activity intent in initView and used only for its display fields and id.
     */
    private Team team;                                 //组信息
    /**
     * Root view kept across view re-creation, so a returning fragment shows the same views and
     * data without a new request.
     */
    private View view;

    public static TeamBriefFragment getInstance(){
        if(fragment == null){
            fragment = new TeamBriefFragment();
        }
        return fragment;
    }

    public static void recycleInstance(){
        if(fragment != null){
            fragment = null;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the first call inflates, injects and loads; later calls return the cached view as
        // it is.
        if(view == null){
            view = x.view().inject(this,inflater,container);
            initView();
        }
        return view;
    }

    private void initView(){
        // The host activity's intent must carry a Serializable Team under "team"; without it, team
        // is null and the next line throws.
        team = (Team) getActivity().getIntent().getSerializableExtra("team");
        tv_team_name.setText(team.getName());
        tv_brief.setText(team.getBrief());
        tv_university.setText(team.getUniversity());
        // Level is shown with a unit suffix, e.g. 4 becomes "4星".
        String level = team.getLevel() + "星";
        tv_level.setText(level);
        // Prices go through doubleValue, so a whole price still shows a decimal: 3 gives "3.0元".
        String legprice = String.valueOf(team.getLegPrice().doubleValue()) + "元";
        tv_leg_price.setText(legprice);
        String foodprice = String.valueOf(team.getFoodPrice().doubleValue()) + "元";
        tv_food_price.setText(foodprice);

        // Started only after the local fields are filled; the reply fills the remaining views
        // later, on the callback.
        getTeamBriefDto(team.getId());
    }

    /**
     * The id is sent as a string query parameter named "teamId".
     */
    private void getTeamBriefDto(Long teamId){
        Map<String,String> params = new HashMap<>();
        params.put("teamId",String.valueOf(teamId));
        HttpUtil.getInstance().get("/team/info",params,new TeamBriefCallBack());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The cached view is detached from its old container, because the next onCreateView
        // returns the same view and a view that still has a parent cannot be added to a new one.
        if(view != null){
            if(view.getParent() != null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inner class, so it can write straight into the fragment's injected views.
     */
    private class TeamBriefCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            // The screen was left while the request was pending.
            if(getActivity() == null){
                return;
            }
            // A status of 200 is treated as success; any other status shows the server's message
            // instead.
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus() == 200){
                // The data part is turned back into JSON text and parsed again into TeamBriefDto.
                TeamBriefDto brief = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),TeamBriefDto.class);
                // The avatar is loaded only for a non-empty URL; otherwise the image view keeps
                // what the layout gives it.
                if(!StringUtils.isEmpty(brief.getCaptain().getLogoUrl())){
                    OSSImageUtil.getInstance().bindImage(getActivity(),null,brief.getCaptain().getLogoUrl(),civ_captain);
                }
                // The captain's username is shown with a leading "*".
                tv_captain_name.setText("*" + brief.getCaptain().getUsername());
                tv_order_all.setText(brief.getOrderAll() + "单");
                tv_order_month.setText(brief.getOrderMonth() + "单");
                tv_member.setText(brief.getMemberNum() + "名");
            }else{
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Same guard as in onSuccess: with no activity, no toast can be shown.
            if(getActivity() == null){
                return;
            }
            Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
