/*
 * Shows one team's name and logo, plus a grid of actions that depends on whether the signed-in
 * user is its captain. The team is fetched with GET "/team" using the "team_id" extra, both in
 * onCreate and on every onResume. TeamCallBack stores the Team, binds the header and fills the
 * four-column option grid with the captain or the member option list. Grid taps and the balance
 * and order rows route to other team screens, passing the team or its id. The balance and order
 * rows do nothing until the first successful response sets `team`.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.TaskSelectActivity;
import com.bellerel.fastorder.Adapter.Mine.GridOptionRVAdapter;
import com.bellerel.fastorder.Entity.GridOption;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.GetListUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.RecycleView.DividerGridItemDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//inject the view by annotation
@ContentView(R.layout.activity_team_admin)
public class TeamAdminActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.civ_team_logo)
    private CircleImageView civ_team_logo;
    @ViewInject(R.id.tv_team_name)
    private TextView tv_team_name;
    @ViewInject(R.id.rv_team_option)
    private RecyclerView rv_team_option;

    /**
     * Number of grid columns for the option list.
     */
    public static final int OPTION_LINE_NUM = 4;
    private GridOptionRVAdapter gridOptionRVAdapter;
    /**
     * Empty until TeamCallBack succeeds, so no grid item can be tapped before `team` is set.
     */
    private List<GridOption> options;

    /**
     * Null until the first 200 response, then replaced by each later successful fetch.
     */
    private Team team;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // restored after the process was killed: restart the app from its launcher
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        options = new ArrayList<>();
        rv_team_option.setLayoutManager(new GridLayoutManager(this, OPTION_LINE_NUM));
        gridOptionRVAdapter = new GridOptionRVAdapter(this, options);
        gridOptionRVAdapter.setOnItemClickListener(this);
        rv_team_option.setAdapter(gridOptionRVAdapter);
        rv_team_option.addItemDecoration(new DividerGridItemDecoration(this));
        // If the extra is missing, team id 0 is requested.
        getTeam(getIntent().getLongExtra("team_id", 0));
    }

    private void getTeam(Long team_id) {
        Map<String, String> params = new HashMap<>();
        params.put("teamid", String.valueOf(team_id));
        HttpUtil.getInstance().get("/team", params, new TeamCallBack());
    }

    @Event({R.id.rl_team_balance, R.id.rl_team_order})
    private void getEvent(View view) {
        // The rows need the team, which comes with TeamCallBack.
        if (team == null) {
            return;
        }
        // The stored "user_id" is decrypted with SimpleCrypto's local key. Any exception leaves
        // userId null, and the user is then treated as a non-captain.
        String userId = null;
        try {
            userId = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (view.getId()) {
            case R.id.rl_team_balance:
                // Long.valueOf sits outside the try, so decrypted text that is not a number throws
                // here. Example: a userId of "42" and a captain id of 42 open the admin balance
                // screen; any other user opens the plain one.
                if (userId != null && Long.valueOf(userId).equals(team.getCaptainId())){
                    TeamBalanceAdminActivity.actionStart(this, team.getId());
                } else {
                    TeamBalanceActivity.actionStart(this, team.getId());
                }
                break;
            case R.id.rl_team_order:
                if (userId != null && Long.valueOf(userId).equals(team.getCaptainId())){
                    // The captain starts TaskSelectActivity with mode 1 and everyone else with
                    // mode 2, always for this team's id.
                    TaskSelectActivity.actionStart(this, 1, team.getId());
                } else {
                    TaskSelectActivity.actionStart(this, 2, team.getId());
                }
                break;
        }
    }

    private class TeamCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The data part of the response is serialized back to JSON and then read as a
                // single Team.
                team = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Team.class);
                tv_team_name.setText(team.getName());
                // The logo is bound only when a URL is present; otherwise the view keeps its
                // layout image.
                if (!StringUtils.isEmpty(team.getLogoUrl())) {
                    OSSImageUtil.getInstance().bindImage(TeamAdminActivity.this, null, team.getLogoUrl(), civ_team_logo);
                }
                String userId = null;
                try {
                    userId = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_id", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The same captain test as in getEvent picks which option set fills the grid. The
                // list is refilled in place because the adapter holds it.
                if (userId != null && Long.valueOf(userId).equals(team.getCaptainId())) {
                    ListUtil.reconvertList(options, GetListUtil.getTeamCaptainOptions());
                    gridOptionRVAdapter.notifyDataSetChanged();
                } else {
                    ListUtil.reconvertList(options, GetListUtil.getTeamMemberOptions());
                    gridOptionRVAdapter.notifyDataSetChanged();
                }
            } else {
                // A non-200 status shows the server's message in a toast, and `team` keeps its
                // previous value.
                Toast.makeText(getApplicationContext(), "获取团队信息失败" + jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each option constant from GetListUtil picks a target screen. All of them read `team`,
        // which is set whenever options exist.
        switch (options.get(position).getOption()) {
            case GetListUtil.OPTION_TEAM_MEMBER:
                TeamMemberActivity.actionStart(this, team.getCaptainId(), team.getId());
                break;
            case GetListUtil.OPTION_TEAM_MEMBER_ADMIN:
                TeamMemberAdminActivity.actionStart(this, team.getCaptainId(), team.getId());
                break;
            case GetListUtil.OPTION_TEAM_EDIT:
                if (StringUtils.isEmpty(team.getLogoUrl())) {
                    TeamEditActivity.actionStart(TeamAdminActivity.this, team);
                } else {
                    TeamEditActivity.actionStart(TeamAdminActivity.this, team);
                }
                break;
            case GetListUtil.OPTION_TEAM_SHOW:
                TeamShowActivity.actionStart(this, team);
                break;
            case GetListUtil.OPTION_TEAM_EVALUTAE:
                TeamEvaluateActivity.actionStart(this, team.getId());
                break;
            case GetListUtil.OPTION_TEAM_MESSAGE:
                TeamMessageActivity.actionStart(this, String.valueOf(team.getId()));
                break;
            // Placeholder cells in the grid do nothing when tapped.
            case GetListUtil.OPTION_NULL: {
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so opening the screen sends two requests.
        // Returning from any screen opened here fetches the team again.
        getTeam(getIntent().getLongExtra("team_id", 0));
    }

    public static void actionStart(Context context, Long team_id) {
        Intent intent = new Intent(context, TeamAdminActivity.class);
        // The id is stored as an extra and read back with getLongExtra in onCreate and onResume.
        intent.putExtra("team_id", team_id);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
