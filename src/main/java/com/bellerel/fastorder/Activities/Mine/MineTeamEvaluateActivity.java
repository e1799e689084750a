/*
 * Shows the current customer's team evaluations as a paged list, under a header with the
 * customer's name and avatar. onCreate injects the views and calls initView. initView wires the
 * RecyclerView and the pull-to-load control, then starts two independent requests: customer info
 * and the first evaluation page. Their inner callbacks answer asynchronously, so the header and
 * the list may fill in either order. Loading more advances the shared page counter before asking
 * for the next page, and the evaluation callback moves it back when a request fails; pulling down
 * to refresh does nothing.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Mine.MineTeamEvaluateRVAdapter;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.MeituanFooter;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * @ClassName MineTeamEvaluateActivity
 * @Description 团队评价
 */
@ContentView(R.layout.activity_mine_team_evaluate)
public class MineTeamEvaluateActivity extends BaseActivity implements SpringView.OnFreshListener {

    @ViewInject(R.id.civ_user_head)
    private CircleImageView civ_user_head; //顾客头像

    @ViewInject(R.id.tv_username)
    private TextView tv_username; //顾客名称

    @ViewInject(R.id.rv_mine_evaluate)
    private RecyclerView rv_mine_evaluate;

    @ViewInject(R.id.sv_mine_evaluate)
    private SpringView sv_mine_evaluate;

    /**
     * Null until UserCallBack succeeds; it is only read to fill the header views.
     */
    private Customer customer;//顾客信息

    private MineTeamEvaluateRVAdapter adapter;
    /**
     * Backing list handed to the adapter at construction. New pages are merged into it before the
     * adapter is notified, and no shown path clears it, so rows accumulate across pages.
     */
    private List<TeamEvaluateDto> evaluateDtos;

    /**
     * Last requested page, starting at 1. onLoadmore raises it before the request, and
     * MineEvaluateCallBack lowers it again on failure, but never below 1.
     */
    private int page = 1;
    private final static int rows = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A non-null bundle means the system recreated this screen. The whole app is then closed
        // and the package's launch activity started, while initView below still runs for this
        // instance.
        if (savedInstanceState != null) {
            //退出应用
            AppManager.getAppManager().AppExit();
            //调回主界面
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        // Sent with no parameters before the list is set up; its response only touches the header
        // views, so it does not depend on the adapter.
        HttpUtil.getInstance().get("/customer/info", null, new UserCallBack());
        evaluateDtos = new ArrayList<>();
        //设置线性布局管理器
        rv_mine_evaluate.setLayoutManager(new LinearLayoutManager(this));
        rv_mine_evaluate.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 30, ResourceManagerUtil.getColor(R.color.app_base)));
        //设置适配器
        adapter = new MineTeamEvaluateRVAdapter(this, evaluateDtos);
        rv_mine_evaluate.setAdapter(adapter);
        //设置刷新控件
        sv_mine_evaluate.setType(SpringView.Type.FOLLOW);
        sv_mine_evaluate.setListener(this);
        sv_mine_evaluate.setFooter(new MeituanFooter(this));
        // Pages start at 1 and each one asks for `rows` (20) items.
        getMineEvaluate(page);
    }

    /**
     * 获取评价信息
     */
    private void getMineEvaluate(int page) {
        // Both page and rows are sent as string query parameters.
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/evaluate/customer/team/evaluates", map, new MineEvaluateCallBack());
    }

    /**
     * Pull-down refresh is left empty: it neither resets page nor clears evaluateDtos.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        // page is incremented before the request. If page 3 comes back empty, the next pull asks
        // for page 4; a failed request steps it back, so the next pull asks for page 3 again.
        getMineEvaluate(++page);
    }

    /**
     * 获取顾客信息回调
     */
    private class UserCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // getData() is turned back into JSON text and parsed again to get a typed
                // Customer.
                customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                tv_username.setText(customer.getUsername());
                OSSImageUtil.getInstance().bindImage(MineTeamEvaluateActivity.this,null,customer.getLogoUrl(),civ_user_head);
            } else {
                // On a non-200 status the server's message is shown and the header keeps its
                // layout defaults.
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Network failures are ignored here, so the header simply stays unfilled.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 获取评价信息回调
     */
    private class MineEvaluateCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            // The footer's loading state is ended first, before any parsing, so it stops even if
            // the response turns out unusable.
            sv_mine_evaluate.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                List<TeamEvaluateDto> dtos = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), TeamEvaluateDto.class);
                // An empty page leaves the list as is and does not roll page back.
                if (dtos.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                } else {
                    // New items are merged through ListUtil into the adapter's list, and the whole
                    // adapter is refreshed rather than only the inserted range.
                    ListUtil.addconvertList(evaluateDtos, dtos);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A rejected page is un-counted: a load-more that moved page from 2 to 3 and got a
                // non-200 status sets it back to 2. The guard keeps the first page at 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Transport errors also end the footer and roll page back, but unlike a non-200 status
            // they show no message.
            sv_mine_evaluate.onFinishFreshAndLoad();
            if (page > 1) {
                page--;
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }


    /**
     * Starts this screen from the given Context with no extras; everything it shows is fetched
     * after launch.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MineTeamEvaluateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
