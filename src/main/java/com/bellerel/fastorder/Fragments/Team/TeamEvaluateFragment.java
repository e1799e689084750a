/*
 * Shows a team's evaluations as a list that grows one page at a time. initView reads the Team from
 * the activity intent, sets up the RecyclerView and the SpringView footer, and asks for page 1 of
 * "/evaluate/team/evaluates". Each pull-up advances page and asks for the next EVALUATE_ROWS
 * items; EvaCallBack adds what arrives to evaluateDtos, the list the adapter was built on, and
 * refreshes the adapter. The page field is shared by onLoadmore and the callback: the callback
 * steps it back after a failure. Pull-down refresh does nothing.
 */
package com.bellerel.fastorder.Fragments.Team;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bellerel.fastorder.Adapter.Team.TeamEvaluateRVAdapter;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateDto;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *          1.展示组的评论
 */
@ContentView(R.layout.fg_team_evaluate)
public class TeamEvaluateFragment extends Fragment implements SpringView.OnFreshListener{

    /**
     * Shared instance returned by getInstance until recycleInstance clears it.
     */
    private static TeamEvaluateFragment fragment;

    @ViewInject(R.id.sv_team_evaluate)
    private SpringView sv_team_evaluate;

    @ViewInject(R.id.rv_team_evaluate)
    private RecyclerView rv_team_evaluate;                          //评论
    private TeamEvaluateRVAdapter adapter;

    /**
     * Every page is added to this one list, the same list handed to the adapter, so
     * notifyDataSetChanged shows the new rows.
     */
    private List<TeamEvaluateDto> evaluateDtos;

    /**
     * Page size, sent as "rows" with every request.
     */
    private static final int EVALUATE_ROWS = 20;
    /**
     * Page numbers start at 1; the callback never steps this below 1.
     */
    private int page = 1;
    private Team team;
    /**
     * Cached root view, so the list and its loaded pages survive view re-creation without a
     * reload.
     */
    private View view;

    public static TeamEvaluateFragment getInstance(){
        if(fragment == null){
            fragment = new TeamEvaluateFragment();
        }
        return fragment;
    }

    public static void recycleInstance(){
        if(fragment != null){
            fragment = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(view == null){
            view = x.view().inject(this,inflater,container);
            initView();
        }
        return view;
    }

    private void initView(){
        team = (Team) getActivity().getIntent().getSerializableExtra("team");

        rv_team_evaluate.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Vertical divider 15 units thick in the app's base color.
        rv_team_evaluate.addItemDecoration(new RecycleViewDivider(getActivity(),LinearLayoutManager.VERTICAL,
                15,
                ResourceManagerUtil.getColor(R.color.app_base)));

        sv_team_evaluate.setType(SpringView.Type.FOLLOW);
        sv_team_evaluate.setListener(this);
        // Only a footer is set, so the list is loaded by pulling up, which reaches onLoadmore.
        sv_team_evaluate.setFooter(new DefaultFooter(getActivity()));

        evaluateDtos = new ArrayList<>();
        adapter = new TeamEvaluateRVAdapter(getActivity(),evaluateDtos);
        rv_team_evaluate.setAdapter(adapter);

        // The first load always asks for page 1.
        postData(page);
    }

    /**
     * The argument shadows the field; both callers pass the field's current value.
     */
    private void postData(int page){
        Map<String,String> params = new HashMap<>();
        // The team id is sent under the lowercase key "teamid".
        params.put("teamid",String.valueOf(team.getId()));
        params.put("page",String.valueOf(page));
        params.put("rows",String.valueOf(EVALUATE_ROWS));
        HttpUtil.getInstance().get("/evaluate/team/evaluates", params, new EvaCallBack());
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadmore() {
        // The page is advanced before the request. After an empty reply, the next pull asks for
        // the page after it; a failed request steps it back, so the next pull asks for it again.
        page++;
        postData(page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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


    private class EvaCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            // The screen was left while the request was pending.
            if(getActivity() == null){
                return;
            }
            LogUtil.i("评论结果" + result);
            // The footer is closed before the reply is parsed, so it stops on error statuses too.
            sv_team_evaluate.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus() == 200){
                List<TeamEvaluateDto> list = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()),TeamEvaluateDto.class);
                // With 45 evaluations: pages 1 and 2 bring 20 each and page 3 brings 5. Page 4 is
                // empty and shows the "no more" toast. An empty page 1 shows no toast and leaves
                // the list blank.
                if(list.isEmpty()){
                    if(page != 1){
                        Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The new page goes into the list the adapter holds, and then the whole list
                    // is marked as changed.
                    ListUtil.addconvertList(evaluateDtos,list);
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Undoes the advance made by onLoadmore, so the same page is asked for again on
                // the next pull-up.
                if(page > 1){
                    page--;
                }
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if(getActivity() == null){
                return;
            }
            // The footer is stopped here as well, or a failed load would leave it spinning.
            sv_team_evaluate.onFinishFreshAndLoad();
            if(page > 1){
                page--;
            }
            Toast.makeText(getActivity(),"网络请求错误",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
