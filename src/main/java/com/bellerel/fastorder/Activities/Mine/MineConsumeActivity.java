/*
 * Shows the user's consumption records in a paged list with pull-to-refresh and load-more.
 * initView styles the title bar, attaches a header and footer to the SpringView and requests page
 * 1 through postData. A pull-down resets page to 1 and empties the list before fetching; a pull-up
 * raises page and fetches the next one. Each request's ConsumeCallBack unwraps a page object and
 * appends its records to the list the adapter was built with, or steps page back when the request
 * fails.
 */
package com.bellerel.fastorder.Activities.Mine;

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
import com.bellerel.fastorder.Adapter.Mine.ConsumeRVAdapter;
import com.bellerel.fastorder.Entity.Mine.ConsumePageInfo;
import com.bellerel.fastorder.Entity.Mine.ConsumeRecord;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.CustomerConstant;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
import com.bellerel.fastorder.Widget.Fresh.DefaultHeader;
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

@ContentView(R.layout.activity_consume)
public class MineConsumeActivity extends BaseActivity implements SpringView.OnFreshListener {

    /**
     * Records requested per page, sent as rows.
     */
    private static final int rows = 20;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.title_divider)
    private View title_divider;

    @ViewInject(R.id.rv_consume)
    private RecyclerView rv_consume;
    @ViewInject(R.id.sv_consume)
    private SpringView sv_consume;

    private ConsumeRVAdapter adapter;
    private List<ConsumeRecord> records;

    /**
     * One-based page number. onRefresh sets it back to 1, onLoadmore raises it by one and a failed
     * request steps it back.
     */
    private int page  = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds getEvent, so it has to come before initView
        // touches any view.
        x.view().inject(this);
        // When the activity is recreated from saved state, AppManager's AppExit runs and the
        // package's launch intent starts in a new task.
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
        tv_title.setText("账单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.black));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        title_divider.setBackgroundColor(ResourceManagerUtil.getColor(R.color.app_base));

        // With both a header and a footer attached, a pull at the top reaches onRefresh and a pull
        // at the bottom reaches onLoadmore.
        sv_consume.setListener(this);
        sv_consume.setType(SpringView.Type.FOLLOW);
        sv_consume.setHeader(new DefaultHeader(this));
        sv_consume.setFooter(new DefaultFooter(this));

        rv_consume.setLayoutManager(new LinearLayoutManager(this));
        rv_consume.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL, 1, ResourceManagerUtil.getColor(R.color.app_base)));
        // The only instance this field holds. onRefresh clears it in place and the callback
        // appends to it.
        records = new ArrayList<ConsumeRecord>();
        adapter = new ConsumeRVAdapter(this, records);
        rv_consume.setAdapter(adapter);
        postData(page);
    }

    /**
     * Sends only userType, page and rows. For example, the second load-more after page 1 sends
     * page=3 and rows=20.
     */
    private void postData(int page) {
        Map<String,String> params = new HashMap<>();
        params.put("userType", String.valueOf(CustomerConstant.type));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/consume", params, new ConsumeCallBack());
    }

    private class ConsumeCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            LogUtil.i("获取消费记录："+result);
            // Stops the pull animation before parsing, so it ends even on the early return below.
            sv_consume.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The data object is re-serialized and parsed as ConsumePageInfo; the list rows
                // come from its getRecords.
                ConsumePageInfo pageInfo = JsonUtils.jsonToPojo(
                        JsonUtils.objectToJson(jsonResult.getData()), ConsumePageInfo.class);
                // An empty page shows a "no more" toast and returns without touching the list or
                // the adapter.
                if (pageInfo.getRecords().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    return;
                }
                ListUtil.addconvertList(records, pageInfo.getRecords());
                adapter.notifyDataSetChanged();
            } else {
                // A status other than 200 shows the server's message; page is not stepped back
                // here.
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Failures stop the animation and step the page back, so the next pull asks for it
            // again. No message is shown.
            sv_consume.onFinishFreshAndLoad();
            page--;
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    @Event(R.id.rl_title_back)
    private void getEvent(View view) {
        // Bound by xUtils to the title's back area.
        finish();
    }

    @Override
    public void onRefresh() {
        // The order matters here. Resetting page and clearing the list, with the adapter told,
        // comes before the request, so page 1 lands in an empty list instead of after the old
        // rows. After pages 1 to 3 have loaded, a refresh shows only page 1's records again.
        page = 1;
        records.clear();
        adapter.notifyDataSetChanged();
        postData(page);
    }

    @Override
    public void onLoadmore() {
        // Raised before the request, so the callback's onError can take it back.
        page ++;
        postData(page);
    }

    /**
     * Opens this screen with an intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MineConsumeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
