/*
 * Shows the signed-in user's messages in a list that grows page by page. The view fields come from
 * xUtils injection, and initView then styles the title bar, attaches the SpringView footer and
 * requests page 1. Each load-more raises the shared page field and calls getMessage. Each
 * request's MessageCallBack appends the parsed messages to the list the adapter was built with, or
 * steps page back when the request fails.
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
import com.bellerel.fastorder.Adapter.Mine.MessageRVAdapter;
import com.bellerel.fastorder.Entity.Mine.Message;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.CustomerConstant;
import com.bellerel.fastorder.Utils.DataUtil;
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

@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements SpringView.OnFreshListener {

    /**
     * Page size, sent as the rows parameter with every request.
     */
    private static final int rows = 15;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rv_message)
    private RecyclerView rv_message;
    @ViewInject(R.id.sv_message)
    private SpringView sv_message;

    private MessageRVAdapter adapter;
    /**
     * Created once in initView and passed to the adapter; the callbacks only add to this same
     * instance and never replace it.
     */
    private List<Message> messages;

    /**
     * One-based page number. Only load-more increases it, so each request after the first asks for
     * the next page; a request that fails on the network steps it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView. It sets the @ContentView layout, fills every @ViewInject field
        // and binds the @Event method, so the view fields are null until it returns.
        x.view().inject(this);
        // A non-null bundle means the activity is being recreated from saved state. AppManager's
        // AppExit is called and the package's launch intent is started in a new task; initView
        // still runs afterwards.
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
        tv_title.setText("我的消息");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        // Only a footer is attached, so pulls reach this activity through onLoadmore, the handler
        // that fetches more pages.
        sv_message.setType(SpringView.Type.FOLLOW);
        sv_message.setListener(this);
        sv_message.setFooter(new MeituanFooter(this));

        messages = new ArrayList<>();
        rv_message.setLayoutManager(new LinearLayoutManager(this));
        rv_message.addItemDecoration(new RecycleViewDivider(this,LinearLayoutManager.VERTICAL, 25, ResourceManagerUtil.getColor(R.color.app_base)));
        adapter = new MessageRVAdapter(this, messages);
        rv_message.setAdapter(adapter);
        // The first request uses the field's starting value of 1.
        getMessage(page);
    }

    /**
     * Builds the GET /messages query from the user id, the customer type, the page and rows. For
     * example, after two load-mores it carries page=3 and rows=15.
     */
    private void getMessage(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", DataUtil.getUserid());
        params.put("userType", String.valueOf(CustomerConstant.type));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/messages", params, new MessageCallBack());
    }

    /**
     * Bound by xUtils to clicks on rl_title_back, the only id the switch handles.
     */
    @Event(R.id.rl_title_back)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        // Raised before the request, so onError can undo exactly this step if it fails.
        page ++;
        getMessage(page);
    }


    /**
     * Opens this screen from any context with an intent that carries no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    private class MessageCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            LogUtil.i("获得消息："+result);
            // Runs before any parsing, so the footer stops in every success branch.
            sv_message.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The data object is serialized back to JSON and parsed again as a list of
                // Message.
                List<Message> mes = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()),
                        Message.class);
                // An empty page leaves the list untouched and shows a "no more" toast instead.
                if (!mes.isEmpty()) {
                    ListUtil.addconvertList(messages, mes);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any status other than 200 shows the server's message and leaves page unchanged.
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Network or parse failure: stop the footer, step the page back so the next pull asks
            // for it again, and show a generic network error toast.
            sv_message.onFinishFreshAndLoad();
            page--;
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
