/*
 * Shows a team's evaluations, fetched page by page from the server, under six tabs: all, and one
 * to five stars. The rows for each tab are cached in teamEvaluateSections at the index equal to
 * its level. Before each notify, the adapter's list evaluateDtos and the chosen section's list are
 * passed to ListUtil.reconvertList. postData sends the request, and EvaCallBack merges the
 * returned page into the section for the level it was created with, while the activity fields page
 * and level follow the selected tab. Load-more and reply reloads reuse those fields, and the
 * shared progress dialog is shown before a request and dismissed by the callbacks.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Team.MyTeamEvaluateRVAdapter;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateDto;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateSection;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_team_evaluate)
public class TeamEvaluateActivity extends BaseActivity implements SpringView.OnFreshListener, AdapterClickListener<TeamEvaluateDto> {
    /**
     * The level constants double as indexes into teamEvaluateSections. ALL_LEVEL, which is 0,
     * sends no level parameter, while 1 to 5 are sent as the level parameter.
     */
    private static final int ALL_LEVEL = 0;
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    private static final int LEVEL_4 = 4;
    private static final int LEVEL_5 = 5;
    /**
     * Sent as the rows parameter and also used to map a page number to slots in a section, so it
     * must match the page size the server actually returns.
     */
    private static final int EVALUATE_ROWS = 20;

    @ViewInject(R.id.sv_evaluate)
    private SpringView sv_evaluate;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_eva_all)
    private TextView tv_eva_all;
    @ViewInject(R.id.tv_eva_1)
    private TextView tv_eva_1;
    @ViewInject(R.id.tv_eva_2)
    private TextView tv_eva_2;
    @ViewInject(R.id.tv_eva_3)
    private TextView tv_eva_3;
    @ViewInject(R.id.tv_eva_4)
    private TextView tv_eva_4;
    @ViewInject(R.id.tv_eva_5)
    private TextView tv_eva_5;
    @ViewInject(R.id.rv_evaluate)
    private RecyclerView rv_evaluate;

    /**
     * Built once in initView over evaluateDtos and never replaced, so every display change goes
     * through evaluateDtos followed by notifyDataSetChanged.
     */
    private MyTeamEvaluateRVAdapter adapter;
    private SweetAlertDialog dialog;

    /**
     * Only ever changed in place, by clear or by reconvertList, and never reassigned after
     * initView.
     */
    private List<TeamEvaluateDto> evaluateDtos;
    /**
     * Holds six sections, created in initView before the first request, because EvaCallBack calls
     * get(level) for levels 0 to 5.
     */
    private List<TeamEvaluateSection> teamEvaluateSections;//全部，1-5星评论集合

    /**
     * Pages are 1-based. onLoadmore advances this, any tab switch that fetches resets it to 1, and a
     * tab shown from its cache sets it to the number of pages that section holds.
     */
    private int page = 1;
    /**
     * The selected tab, read by onLoadmore and by the reload after a reply. EvaCallBack keeps its
     * own copy of the level it was created with.
     */
    private int level = ALL_LEVEL;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A non-null state means the system is recreating the activity. Instead of restoring it,
        // the code exits the app through AppManager and starts the package's launch intent, and
        // initView still runs afterwards.
        if (savedInstanceState != null) {

            //退出整个应用程序
            AppManager.getAppManager().AppExit();
            //重启整个程序
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            // Needed because the intent is started from a context that may not be in the task
            // being torn down.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        tv_title.setText("用户评价");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

        // A single non-cancelable progress dialog, reused by every request in this screen.
        dialog = new SweetAlertDialog(TeamEvaluateActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍后...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        rv_evaluate.setLayoutManager(new LinearLayoutManager(TeamEvaluateActivity.this));
        rv_evaluate.addItemDecoration(new RecycleViewDivider(TeamEvaluateActivity.this, LinearLayoutManager.VERTICAL, 15,
                ResourceManagerUtil.getColor(R.color.app_base)));

        // The "all" tab starts highlighted to match the initial level, ALL_LEVEL.
        tv_eva_all.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        tv_eva_all.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_1));

        // The DefaultFooter gives pull-up load-more through onLoadmore. onRefresh is empty, so
        // pulling down does not reload.
        sv_evaluate.setType(SpringView.Type.FOLLOW);
        sv_evaluate.setListener(this);
        sv_evaluate.setFooter(new DefaultFooter(this));

        teamEvaluateSections = new ArrayList<>();
        evaluateDtos = new ArrayList<>();
        adapter = new MyTeamEvaluateRVAdapter(TeamEvaluateActivity.this, evaluateDtos);
        adapter.setListener(this);
        rv_evaluate.setAdapter(adapter);

        //初始化评论组
        for (int i = 0; i < 6; i++) {
            // Each section is constructed with its own index, so the section at index i belongs to
            // level i.
            TeamEvaluateSection section = new TeamEvaluateSection(i);
            teamEvaluateSections.add(section);
        }
        // Uses page 1 and ALL_LEVEL, which match the initial values of the fields.
        postData(ALL_LEVEL, page);

        dialog.show();
    }

    /**
     * The level parameter shadows the field, so a caller can request a level other than the
     * selected one. teamId is read as a String extra, which is how actionStart stores it.
     */
    private void postData(int level, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("teamid", getIntent().getStringExtra("teamId"));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(EVALUATE_ROWS));
        if (level != ALL_LEVEL)
            params.put("level", String.valueOf(level));
        // The callback is tied to this request's level, so a response that arrives after a tab
        // switch still fills the section it was requested for.
        HttpUtil.getInstance().get("/evaluate/team/search", params, new EvaCallBack(level));
    }

    /**
     * "All" always reloads from page 1. A star tab fetches only when its section is still empty;
     * otherwise it redisplays the cached section without a request, and later loads and replies
     * go on from that section's level and page.
     */
    @Event({R.id.rl_title_back, R.id.tv_eva_all, R.id.tv_eva_1, R.id.tv_eva_2, R.id.tv_eva_3, R.id.tv_eva_4, R.id.tv_eva_5})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.tv_eva_all:
                // Clears the highlight on all six tabs before the tapped one is highlighted.
                reset();
                tv_eva_all.setTextColor(ResourceManagerUtil.getColor(R.color.white));
                tv_eva_all.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_1));
                page = 1;
                level = ALL_LEVEL;
                //每次全部都会重设为第一页，所以这里先清除原来的内容
                teamEvaluateSections.get(level).getEvaList().clear();
                postData(ALL_LEVEL, page);
                dialog.show();
                break;
            case R.id.tv_eva_1:
                reset();
                tv_eva_1.setTextColor(ResourceManagerUtil.getColor(R.color.white));
                tv_eva_1.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_1));
                // An empty section means this tab was never loaded, or its first fetch returned
                // nothing, so a request is sent. Otherwise the cache is shown.
                if (teamEvaluateSections.get(LEVEL_1).getEvaList().isEmpty()) {
                    page = 1;
                    level = LEVEL_1;
                    postData(LEVEL_1, page);
                    dialog.show();
                } else {
                    level = LEVEL_1;
                    ListUtil.reconvertList(evaluateDtos, teamEvaluateSections.get(LEVEL_1).getEvaList());
                    // Rounds up the cached row count to whole pages. For example, 45 rows gives
                    // (45 + 19) / 20 = 3, 40 rows gives 2, and 0 rows gives 0.
                    page = (evaluateDtos.size() + EVALUATE_ROWS - 1) / EVALUATE_ROWS;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_eva_2:
                reset();
                tv_eva_2.setTextColor(ResourceManagerUtil.getColor(R.color.white));
                tv_eva_2.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_1));
                // Same fetch-or-redisplay logic as the one-star tab, for level 2.
                if (teamEvaluateSections.get(LEVEL_2).getEvaList().isEmpty()) {
                    page = 1;
                    level = LEVEL_2;
                    postData(LEVEL_2, page);
                    dialog.show();
                } else {
                    level = LEVEL_2;
                    ListUtil.reconvertList(evaluateDtos, teamEvaluateSections.get(LEVEL_2).getEvaList());
                    page = (evaluateDtos.size() + EVALUATE_ROWS - 1) / EVALUATE_ROWS;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_eva_3:
                reset();
                tv_eva_3.setTextColor(ResourceManagerUtil.getColor(R.color.white));
                tv_eva_3.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_1));
                // Same logic for level 3, as for levels 4 and 5 below.
                if (teamEvaluateSections.get(LEVEL_3).getEvaList().isEmpty()) {
                    page = 1;
                    level = LEVEL_3;
                    postData(LEVEL_3, page);
                    dialog.show();
                } else {
                    level = LEVEL_3;
                    ListUtil.reconvertList(evaluateDtos, teamEvaluateSections.get(LEVEL_3).getEvaList());
                    page = (evaluateDtos.size() + EVALUATE_ROWS - 1) / EVALUATE_ROWS;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_eva_4:
                reset();
                tv_eva_4.setTextColor(ResourceManagerUtil.getColor(R.color.white));
                tv_eva_4.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_1));
                if (teamEvaluateSections.get(LEVEL_4).getEvaList().isEmpty()) {
                    page = 1;
                    level = LEVEL_4;
                    postData(LEVEL_4, page);
                    dialog.show();
                } else {
                    level = LEVEL_4;
                    ListUtil.reconvertList(evaluateDtos, teamEvaluateSections.get(LEVEL_4).getEvaList());
                    page = (evaluateDtos.size() + EVALUATE_ROWS - 1) / EVALUATE_ROWS;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_eva_5:
                reset();
                tv_eva_5.setTextColor(ResourceManagerUtil.getColor(R.color.white));
                tv_eva_5.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_1));
                if (teamEvaluateSections.get(LEVEL_5).getEvaList().isEmpty()) {
                    page = 1;
                    level = LEVEL_5;
                    postData(LEVEL_5, page);
                    dialog.show();
                } else {
                    level = LEVEL_5;
                    ListUtil.reconvertList(evaluateDtos, teamEvaluateSections.get(LEVEL_5).getEvaList());
                    page = (evaluateDtos.size() + EVALUATE_ROWS - 1) / EVALUATE_ROWS;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Sets all six tabs to the unselected color and background. Each caller then highlights
     * exactly one tab.
     */
    private void reset() {
        tv_eva_all.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_eva_all.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_0));
        tv_eva_1.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_eva_1.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_0));
        tv_eva_2.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_eva_2.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_0));
        tv_eva_3.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_eva_3.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_0));
        tv_eva_4.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_eva_4.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_0));
        tv_eva_5.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_eva_5.setBackground(ResourceManagerUtil.getDrawable(R.drawable.evaluate_star_tv_0));
    }

    /**
     * 根据teamId启动评论界面
     *
     * @param context
     * @param teamId
     */
    public static void actionStart(Context context, long teamId) {
        // Stores teamId as a String because postData and the reply request read it with
        // getStringExtra.
        Intent intent = new Intent(context, TeamEvaluateActivity.class);
        intent.putExtra("teamId", String.valueOf(teamId));
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        // The page is advanced before the request, which uses the level currently selected.
        // EvaCallBack.onError steps it back when the request fails.
        page++;
        postData(level, page);
    }

    /**
     * Opens a reply dialog for the tapped evaluation. The reply targets that evaluation's id and
     * this screen's teamId.
     */
    @Override
    public void OnClick(final TeamEvaluateDto data) {
        final UpdateInfoDialog reply_dialog = new UpdateInfoDialog(TeamEvaluateActivity.this);
        reply_dialog.setTitleText("回复");
        reply_dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reply_dialog.dismiss();
                // The input dialog is dismissed before validation, so blank text shows a toast and
                // the user has to tap the item again.
                if (!StringUtils.isBlank(reply_dialog.getText())) {
                    Map<String, String> params = new HashMap<>();
                    params.put("content", reply_dialog.getText());
                    params.put("teamId", getIntent().getStringExtra("teamId"));
                    // Calls getTeamEvaluate on the tapped item and sends that object's id,
                    // converted to a String, as evaluateId.
                    params.put("evaluateId", String.valueOf(data.getTeamEvaluate().getId()));
                    HttpUtil.getInstance().post("/evaluate/team/reply", params, new ReplyCallBack());
                    // After a successful reply, this progress dialog is closed by the reload's
                    // EvaCallBack; on a refusal or a network error, ReplyCallBack closes it.
                    dialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "评论内容不能为空！！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        reply_dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reply_dialog.dismiss();
            }
        });
        reply_dialog.show();
    }

    /**
     * Captures the level at request time to choose the section, but reads page from the activity
     * field when the response arrives.
     */
    private class EvaCallBack implements Callback.CommonCallback<String> {
        private int level;

        public EvaCallBack(int level) {
            this.level = level;
        }

        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing())
                dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            LogUtil.i("获得评论：" + result);
            // Stops the footer's loading state whatever status the server returns.
            sv_evaluate.onFinishFreshAndLoad();
            // Any status other than 200 only shows the server's message and leaves the cache and
            // the display unchanged.
            if (jsonResult.getStatus() == 200) {
                // The data object is serialized back to JSON, then parsed into a list of
                // TeamEvaluateDto.
                List<TeamEvaluateDto> list = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), TeamEvaluateDto.class);
                if (!list.isEmpty()) {//当前加载页列表非空
                    int size = list.size();
                    List<TeamEvaluateDto> section_list = teamEvaluateSections.get(level).getEvaList();
                    //当前数据只能显示到maxPage，如果需要增加评论，则需要在最后一页中递补内容
                    int maxPage = section_list.size() % EVALUATE_ROWS == 0 ? section_list.size() / EVALUATE_ROWS : section_list.size() / EVALUATE_ROWS + 1;
                    for (int i = 0; i < size; i++) {
                        // Example: with 40 rows cached, maxPage is 2 (45 would give 3, and an
                        // empty section gives 0). Requesting page 1 or 2 again overwrites that
                        // page's slots, starting at (page - 1) * EVALUATE_ROWS. Rows past the end
                        // of the section, and any later page, are appended.
                        if (page <= maxPage && (page - 1) * EVALUATE_ROWS + i < section_list.size()) {//当前加载页已加载过
                            section_list.set((page - 1) * EVALUATE_ROWS + i, list.get(i));
                        } else {//否则追加到最后
                            section_list.add(list.get(i));
                        }
                    }
                    // Brings the display list in line with the merged section and then redraws.
                    ListUtil.reconvertList(evaluateDtos, section_list);
                    adapter.notifyDataSetChanged();
                } else {//当前加载页为空
                    // An empty page with an empty section means this level has no evaluations, so
                    // the display is cleared. An empty page after cached rows only reports that
                    // there are no more, and page keeps its advanced value.
                    if (teamEvaluateSections.get(level).getEvaList().isEmpty()) {
                        evaluateDtos.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "没有相关的评论", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Dismisses the dialog, shows a toast, ends the footer state and steps page back.
            if (dialog.isShowing())
                dialog.dismiss();
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            sv_evaluate.onFinishFreshAndLoad();
            // This also runs for failed first-page loads, where page was 1. For example, a failed
            // tab fetch leaves page at 0, and the next load-more then asks for page 1.
            page--;
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Handles the reply post. On success it reloads page 1 of the selected level, which overwrites
     * the first cached slots of that section through EvaCallBack's merge.
     */
    private class ReplyCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                // The progress dialog shown in OnClick stays open here and is closed by the
                // reload's EvaCallBack.
                page = 1;
                postData(level, page);
            } else {
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (dialog.isShowing())
                dialog.dismiss();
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
     * Only delegates to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
