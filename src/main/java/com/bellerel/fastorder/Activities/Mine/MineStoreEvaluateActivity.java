/*
 * Shows the signed-in customer's name and avatar above a paged list of evaluation entries.
 * initView fires two separate requests. /customer/info is handled by UserCallBack, which fills the
 * header views. The first evaluation page is handled by MineEvaluateCallBack, which appends to the
 * list the adapter was built with. Only load-more fetches further pages; an error status or a
 * network failure steps page back, but never below 1.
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
import com.bellerel.fastorder.Adapter.Mine.MineStoreEvaluateRVAdapter;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.Entity.Evaluate.EvaluateDto;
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

@ContentView(R.layout.activity_mine_store_evaluate)
public class MineStoreEvaluateActivity extends BaseActivity implements SpringView.OnFreshListener {

    /**
     * Entries requested per page, sent as rows.
     */
    private static final int rows = 20;
    @ViewInject(R.id.civ_user_head)
    private CircleImageView civ_user_head;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.rv_mine_evaluate)
    private RecyclerView rv_mine_evaluate;
    @ViewInject(R.id.sv_mine_evaluate)
    private SpringView sv_mine_evaluate;

    private List<EvaluateDto> evaluateDtos;
    private MineStoreEvaluateRVAdapter adapter;

    /**
     * 1-based: the first request sends page=1 and each load-more the next page; a failed
     * load-more steps it back, so the next one asks for the same page again.
     */
    private int page = 1;
    /**
     * Set only by a successful /customer/info response and null until then.
     */
    private Customer customer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so it must come before initView uses them.
        x.view().inject(this);
        // On recreation from saved state, AppManager's AppExit runs and the package's launch
        // intent starts in a new task.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent i = ApplicationUtils.getContext().getPackageManager().
                    getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        initView();
    }

    private void initView() {
        // Sent with no parameters. Its response only touches the header views and the customer
        // field, so it does not depend on the list setup below.
        HttpUtil.getInstance().get("/customer/info", null, new UserCallBack());
        evaluateDtos = new ArrayList<>();
        rv_mine_evaluate.setLayoutManager(new LinearLayoutManager(this));
        rv_mine_evaluate.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL,30, ResourceManagerUtil.getColor(R.color.app_base)));
        adapter = new MineStoreEvaluateRVAdapter(this, evaluateDtos);
        rv_mine_evaluate.setAdapter(adapter);

        // Only a footer is attached, so further pages come through onLoadmore.
        sv_mine_evaluate.setType(SpringView.Type.FOLLOW);
        sv_mine_evaluate.setListener(this);
        sv_mine_evaluate.setFooter(new MeituanFooter(this));
        getMineEvaluate(page);
    }

    /**
     * Sends only page and rows; the first call sends page=1 and rows=20.
     */
    private void getMineEvaluate(int page) {
        Map<String ,String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/evaluate/customer/store/evaluates",
                params, new MineEvaluateCallBack());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        // Raised before the request; the callback's guarded step-back undoes it on failure.
        page ++;
        getMineEvaluate(page);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MineStoreEvaluateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MineEvaluateCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            // Stops the footer before parsing, so it ends in every branch, including the early
            // return.
            sv_mine_evaluate.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The data object is re-serialized and parsed as a list of EvaluateDto.
                List<EvaluateDto> evaluates = JsonUtils.jsonToList(JsonUtils.objectToJson(
                        jsonResult.getData()), EvaluateDto.class);
                // An empty page shows a "no more" toast and returns with the list unchanged.
                if (evaluates.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    return;
                }
                ListUtil.addconvertList(evaluateDtos, evaluates);
                adapter.notifyDataSetChanged();
            } else {
                // The guard keeps page at 1 or more. A failed page 3 goes back to 2, while a
                // failed first page stays at 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            sv_mine_evaluate.onFinishFreshAndLoad();
            // Same guard as above; a network failure shows no toast.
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

    private class UserCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The customer is kept in its field. The username goes into tv_username, and the
                // logo URL is bound into the round avatar through OSSImageUtil, with null as the
                // second argument.
                customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                tv_username.setText(customer.getUsername());
                OSSImageUtil.getInstance().bindImage(MineStoreEvaluateActivity.this, null, customer.getLogoUrl(), civ_user_head);
            } else {
                // On an error status the header views keep whatever the layout gave them.
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A network failure leaves the header unchanged and shows nothing.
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
}
