/*
 * Browses a university's teams by name without returning a result. Each edit to the search box
 * clears the list, resets `page` to 1 and sends GET "/team/like" with the university, the trimmed
 * name, the page and 15 rows. The pull-up footer asks for the next page of the same name.
 * SearchCallBack replaces the list on page 1 and appends on later pages. Tapping a row opens
 * TeamShowActivity for that team.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Team.SearchTeamRVAdapter;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//inject the view by annotation
@ContentView(R.layout.activity_search_team)
public class SearchTeamActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, SpringView.OnFreshListener {

    @ViewInject(R.id.et_team_search)
    private EditText et_team_search;
    @ViewInject(R.id.rv_team)
    private RecyclerView rv_team;
    @ViewInject(R.id.sv_search_team)
    private SpringView sv_search_team;

    /**
     * The adapter is built on `teams` itself, so the list is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private SearchTeamRVAdapter adapter;
    private List<Team> teams;
    /**
     * Page of the latest request. The callback checks this field to decide whether the response
     * replaces or extends the list.
     */
    private int page = 1;
    private static final int rows = 15;
    /**
     * Last trimmed query. An empty value blocks load-more, which keeps the initial unfiltered load
     * on its first page.
     */
    private String currentName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils sets the layout from @ContentView and fills the injected views, so they must
        // exist before initView runs.
        x.view().inject(this);
        // restored after the process was killed: restart the app from its launcher
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        et_team_search.addTextChangedListener(this);
        teams = new ArrayList<>();
        adapter = new SearchTeamRVAdapter(this, teams);
        adapter.setOnItemClickListener(this);
        rv_team.setLayoutManager(new LinearLayoutManager(this));
        rv_team.setAdapter(adapter);
        rv_team.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, ResourceManagerUtil.getColor(R.color.app_base)));
        sv_search_team.setType(SpringView.Type.FOLLOW);
        sv_search_team.setListener(this);
        sv_search_team.setFooter(new MeituanFooter(this));
        // Initial load: page 1 with an empty name.
        postData(page, "");
    }

    /**
     * Every request gets its own SearchCallBack, but all of them share `page` and `teams`. For
     * example, postData(2, "abc") sends name=abc, page=2, rows=15, plus the "university" extra
     * from actionStart.
     */
    private void postData(int page, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("university", getIntent().getStringExtra("university"));
        params.put("name", name);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/team/like", params, new SearchCallBack());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing and resetting page before sending means the reply for the new text lands in the
        // page-1 branch and replaces the list.
        teams.clear();
        adapter.notifyDataSetChanged();
        currentName = s.toString().trim();
        page = 1;
        postData(page, s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeamShowActivity.actionStart(this, teams.get(position));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        if (!StringUtils.isEmpty(currentName)) {
            // Example: with page 2 and name "abc", page becomes 3 and the third page is requested.
            page++;
            postData(page, currentName);
        } else {
            Toast.makeText(getApplicationContext(), "请先输入团队名", Toast.LENGTH_SHORT).show();
            // Without a request no onFinished follows, so the footer is stopped here.
            sv_search_team.onFinishFreshAndLoad();
        }
    }

    private class SearchCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            LogUtil.i("搜索结果：" + result);
            JsonResult jsonResult = JsonResult.format(result);
            // Only status 200 touches the list. Other statuses are dropped, and the footer is
            // still stopped by onFinished.
            if (jsonResult.getStatus() == 200) {
                List<Team> teamList = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Team.class);
                if (page == 1) {
                    // If the first page is empty, the list stays empty, as onTextChanged left it.
                    if (!teamList.isEmpty()) {
                        ListUtil.reconvertList(teams, teamList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (teamList.isEmpty()) {
                        // An empty later page shows a short toast and adds nothing.
                        Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        ListUtil.addconvertList(teams, teamList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed load-more steps the page back, so the next pull asks for it again.
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
            // Runs after success, error or cancel, so the footer always stops.
            sv_search_team.onFinishFreshAndLoad();
        }
    }

    /**
     * Plain start with no result; the university becomes the filter for every request.
     */
    public static void actionStart(Context context, String university) {
        Intent intent = new Intent(context, SearchTeamActivity.class);
        intent.putExtra("university", university);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the listed teams when the activity is destroyed.
        teams.clear();
    }
}
