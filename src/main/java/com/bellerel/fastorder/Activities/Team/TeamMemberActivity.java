/*
 * Shows a read-only list of a team's members. The captain and team ids come from the launching
 * intent, and actionStart is what puts them there. initView builds a RecyclerView over an empty
 * members list and then requests /team/members. On a status 200 reply the parsed customers are
 * passed into that same list and the adapter is told to redraw. Any other status shows the
 * server's message, and a transport failure shows a generic network toast.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Mine.TeamMemberAdapter;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_member)
public class TeamMemberActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rv_member)
    private RecyclerView rv_member;

    private Long captainId;
    private Long teamId;
    private List<Customer> members;
    private TeamMemberAdapter memberAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // When the system recreates this activity with saved state, it calls AppExit and starts
        // the package's launch intent as a new task instead of restoring; initView below still
        // runs on this instance.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent i = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        initView();
    }

    private void initView() {
        // getLongExtra falls back to 0 when an extra is missing, so a screen opened without teamId
        // requests teamid "0".
        captainId = getIntent().getLongExtra("captainId", 0);
        teamId = getIntent().getLongExtra("teamId", 0);
        tv_title.setText("团队成员");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        // This list object is handed to the adapter just below, and the callback later feeds its
        // results into this same object instead of assigning a new list to the field.
        members = new ArrayList<>();
        rv_member.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new TeamMemberAdapter(this, members, captainId);
        rv_member.setAdapter(memberAdapter);
        getMembers();
    }

    private void getMembers() {
        Map<String, String> param = new HashMap<>();
        param.put("teamid", String.valueOf(teamId));
        // The request is asynchronous, so the list stays empty on screen until
        // MemberCallBack.onSuccess runs.
        HttpUtil.getInstance().get("/team/members", param, new MemberCallBack());
    }

    private class MemberCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // Only the JSON status 200 counts as success; any other status leaves members
            // untouched and shows the server's msg.
            if (jsonResult.getStatus() == 200) {
                // getData returns an untyped object, so it is turned back into JSON text and then
                // parsed as a list of Customer.
                List<Customer> list = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                ListUtil.reconvertList(members, list);
                memberAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Every transport failure gives the same toast; the exception itself is not shown or
            // logged.
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * xUtils routes clicks on rl_title_back here through the annotation, so the method name and
     * its private access have no effect on the binding.
     */
    @Event(value = {R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    /**
     * The extra keys must match the ones initView reads; both ids travel as extras and are read
     * back as longs.
     */
    public static void actionStart(Context context, Long captainId, Long teamId) {
        Intent intent = new Intent(context, TeamMemberActivity.class);
        intent.putExtra("captainId", captainId);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
