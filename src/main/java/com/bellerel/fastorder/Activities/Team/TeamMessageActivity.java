/*
 * Shows a team's messages page by page, fetching 15 at a time from /team/messages as the user
 * pulls up on the SpringView footer. page holds the last requested page number. initView asks for
 * page 1, and each load-more raises page before sending the request. The callbacks lower it again
 * when the request fails or the server refuses it. A non-empty page is passed into teamMessages
 * and redrawn, while an empty page only shows a toast.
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
import com.bellerel.fastorder.Adapter.Mine.TeamMessageRVAdapter;
import com.bellerel.fastorder.Entity.Mine.TeamMessage;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.MeituanFooter;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_message)
public class TeamMessageActivity extends BaseActivity implements SpringView.OnFreshListener {
    /**
     * The page size, sent as the rows parameter with every request.
     */
    private static final int rows = 15;
    /**
     * A 1-based index of the last page requested; the callbacks step it back on failure.
     */
    private int page = 1;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rv_team_message)
    private RecyclerView rv_team_message;
    @ViewInject(R.id.sv_team_message)
    private SpringView sv_team_message;

    private List<TeamMessage> teamMessages;
    private TeamMessageRVAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // On recreation with saved state, the app is exited and relaunched as a new task; initView
        // still runs afterwards.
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
        tv_title.setText("团队消息");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        sv_team_message.setType(SpringView.Type.FOLLOW);
        // The activity is the SpringView listener, and that is how pulling up reaches onLoadmore.
        sv_team_message.setListener(this);
        sv_team_message.setFooter(new MeituanFooter(this));

        teamMessages = new ArrayList<>();
        rv_team_message.setLayoutManager(new LinearLayoutManager(this));
        rv_team_message.addItemDecoration(new
                RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 25,
                ResourceManagerUtil.getColor(R.color.app_base)));
        adapter = new TeamMessageRVAdapter(this, teamMessages);
        rv_team_message.setAdapter(adapter);

        // 获得查询
        getMessage(page);
    }

    /**
     * teamId is read as a String extra on each call, matching actionStart; if the screen is
     * started without it, null goes into the parameter map.
     */
    private void getMessage(int page) {
        Map<String, String> param = new HashMap<>();
        param.put("teamId", getIntent().getStringExtra("teamId"));
        param.put("page", String.valueOf(page));
        param.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/team/messages", param, new TeamMessageCallBack());
    }

    private class TeamMessageCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i("获得消息：" + result);
            // The footer is stopped before parsing, so it closes whether the page has data, is
            // empty, or is refused.
            sv_team_message.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                List<TeamMessage> list = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), TeamMessage.class);
                // An empty page only shows the toast and keeps the advanced value; if page 3 comes
                // back empty, page stays 3 and the next pull asks for 4.
                if (!list.isEmpty()) {
                    // The new page is handed to addconvertList together with the existing list,
                    // and the whole adapter is then redrawn.
                    ListUtil.addconvertList(teamMessages ,list);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                }
            } else {
                // On a refused request page is stepped back, for example from 3 to 2, so the next
                // pull asks for 3 again.
                page--;
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // As on refusal, the footer is stopped and page is stepped back; the raw exception
            // text is shown to the user.
            sv_team_message.onFinishFreshAndLoad();
            page--;
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        // page is advanced before the request is sent; the callbacks step it back when the request
        // fails or is refused, so the next pull asks for the same page again.
        getMessage(++page);
    }

    @Event(value = {R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    /**
     * teamId is taken as a String here, while the member screens take Long; getMessage reads it
     * with getStringExtra, so the type must stay String.
     */
    public static void actionStart(Context context, String teamId) {
        Intent intent = new Intent(context, TeamMessageActivity.class);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
