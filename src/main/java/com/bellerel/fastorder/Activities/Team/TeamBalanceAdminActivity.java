/*
 * Loads a team by the intent's "team_id" from /team and shows its balance in the number view, and
 * adds a withdraw button. The button opens the cash screen only when a team has been loaded and
 * the decrypted stored user id equals the team's captain id. The cash screen is started for a
 * result, and a TEAM_CASH_SUCCESS reply triggers a fresh /team request so the balance shown
 * reflects the withdrawal.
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
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Widget.MuliTextView.RiseNumberTextView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_balance_admin)
public class TeamBalanceAdminActivity extends BaseActivity {
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_team_balance)
    private RiseNumberTextView tv_team_balance;

    /**
     * Set by the /team callback; it stays null until then, which makes the withdraw button do
     * nothing.
     */
    private Team team;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // On recreation from saved state, the app is exited through AppExit and relaunched from
        // its launch intent in a new task rather than restored.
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

        // A missing "team_id" extra falls back to 0.
        getTeam(getIntent().getLongExtra("team_id", 0L));
    }

    private void getTeam(Long teamid) {
        Map<String, String> map = new HashMap<>();
        map.put("teamid", String.valueOf(teamid));
        HttpUtil.getInstance().get("/team", map, new TeamCallBack());
    }

    public static void actionStart(Context context, Long teamid) {
        Intent intent = new Intent(context, TeamBalanceAdminActivity.class);
        intent.putExtra("team_id", teamid);
        context.startActivity(intent);
    }


    @Event({R.id.rl_title_back, R.id.bt_team_cash})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_team_cash:
                // Before the first successful load there is no captain id to check, so the tap is
                // ignored.
                if (team != null) {
                    String userId = null;
                    try {
                        // The user id is stored encrypted in preferences and is decrypted here for
                        // the captain comparison. If it is missing or cannot be decrypted, userId is
                        // null and the user is not taken for the captain.
                        userId = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_id", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both sides are compared as Long objects with equals, so a stored "7" matches
                    // captain id 7. The id passed on comes from the intent, not from the loaded
                    // team.
                    if (userId != null && team.getCaptainId().equals(Long.valueOf(userId))) {
                        // TeamCashActivity.actionStart casts this context to Activity and calls
                        // startActivityForResult with TEAM_CASH_REQUEST, which is what
                        // onActivityResult listens for.
                        TeamCashActivity.actionStart(this, getIntent().getLongExtra("team_id", 0L));
                    } else {
                        Toast.makeText(getApplicationContext(), "亲不是队长，无法进行提现操作哦", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished withdrawal (request 104, result 109) reloads the team; backing out of
        // the cash screen returns a different result code and leaves the balance as it is.
        if (requestCode == TeamCashActivity.TEAM_CASH_REQUEST && resultCode == TeamCashActivity.TEAM_CASH_SUCCESS) {
            getTeam(getIntent().getLongExtra("team_id", 0L));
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
                // Replaces the held team, so a reload after a withdrawal also updates the captain
                // id the button checks.
                team = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Team.class);
                // Each successful reply, including the reload after a withdrawal, restarts the
                // number view with the new money value as a float.
                tv_team_balance.withNumber(team.getMoney().floatValue());
                tv_team_balance.setDuration(WalletActivity.MONEY_LOAD_TIME);
                tv_team_balance.start();
            } else {
                // A failed reply keeps any previously loaded team, so the button still works from
                // the old data.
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
