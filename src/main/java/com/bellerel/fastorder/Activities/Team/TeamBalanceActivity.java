/*
 * Shows a team's balance. It reads a team id from the starting intent and requests /team with it.
 * When the reply has status 200, it maps the data into a Team and hands the team's money to the
 * number view. actionStart puts the id under "team_id", which initView reads back, and the loaded
 * Team is held in a field that only the callback sets.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.MuliTextView.RiseNumberTextView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_balance)
public class TeamBalanceActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_team_balance)
    private RiseNumberTextView tv_team_balance;

    /**
     * Null until a status-200 reply to /team arrives; each later reply replaces it.
     */
    private Team team;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // A non-null bundle means the system is recreating this screen from saved state. Instead
        // of restoring it, the app manager's AppExit is called and the package's launch intent is
        // started in a new task, after which initView still runs for this instance.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        tv_title.setText("我的团队");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));

        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        // A missing "team_id" extra falls back to 0, which is then sent as "0".
        getTeam(getIntent().getLongExtra("team_id", 0L));
    }

    private void getTeam(Long teamid) {
        Map<String, String> map = new HashMap<>();
        // The id is sent as its decimal string, so 42 becomes "42".
        map.put("teamid", String.valueOf(teamid));
        HttpUtil.getInstance().get("/team", map, new TeamCallBack());
    }

    public static void actionStart(Context context, Long teamid) {
        Intent intent = new Intent(context, TeamBalanceActivity.class);
        intent.putExtra("team_id", teamid);
        context.startActivity(intent);
    }


    @Event(R.id.rl_title_back)
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private class TeamCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The data payload is turned back into JSON text and parsed again so it lands in a
                // typed Team object.
                team = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Team.class);
                // The money value is narrowed to float for the number view, then the shared wallet
                // load time is set as the view's duration before start.
                tv_team_balance.withNumber(team.getMoney().floatValue());
                tv_team_balance.setDuration(WalletActivity.MONEY_LOAD_TIME);
                tv_team_balance.start();
            } else {
                // The server message is appended to the failure text, and the team field and
                // balance view are left as they were.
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
}
