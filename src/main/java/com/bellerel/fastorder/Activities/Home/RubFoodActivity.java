/*
 * Shows a pageable list of meal offers for the university saved in preferences and lets the user
 * start an order for one of them. initView sets up the title, the pull-to-refresh SpringView and a
 * RecyclerView adapter over the shared activeFoodDtos list, then requests page 1. getMealActive
 * sends university, page and ROWS to the server, and ActiveMealCallBack writes the reply into that
 * same list, which the adapter reads. Pull-to-refresh and the RUB_UPDATE broadcast both empty the
 * list and reload from page 1, while load-more raises page and asks for the next one. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.bellerel.fastorder.Activities.Home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.AccountActivity;
import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.RubFood.RubFoodRVAdpater;
import com.bellerel.fastorder.Entity.Order.OrderActiveFood;
import com.bellerel.fastorder.Entity.RubFood.ActiveFoodDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
import com.bellerel.fastorder.Widget.Fresh.DefaultHeader;
import com.bellerel.fastorder.Widget.Fresh.SpringView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 抢餐页面
 */
@ContentView(R.layout.activity_rub_food)
public class RubFoodActivity extends BaseActivity implements SpringView.OnFreshListener,AdapterView.OnItemClickListener{

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rv_rubfood)
    private RecyclerView rv_rubfood;
    @ViewInject(R.id.sv_rubfood)
    private SpringView sv_rubfood;
    /**
     * Built over activeFoodDtos, so notifyDataSetChanged must follow every change to that list.
     */
    private RubFoodRVAdpater adpater;
    private SweetAlertDialog sweetAlertDialog;
    private BroadcastReceiver receiver;


    /**
     * Rows loaded so far across all pages; the adapter holds this same instance, so it is changed
     * in place and never replaced.
     */
    private List<ActiveFoodDto> activeFoodDtos;
    /**
     * 1-based page of the latest request: reset to 1 on refresh or broadcast, raised by load-more,
     * lowered again when a request fails.
     */
    private int page = 1;
    /**
     * Page size sent as the rows parameter with every request.
     */
    private static final int ROWS = 20;
    /**
     * Read in initView; an empty string when nothing is stored under "university".
     */
    private String university;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so it must run before initView touches any of them.
        x.view().inject(this);

        if (savedInstanceState != null){//被动回收后重建的activity:退出并重新启动应用
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils
                    .getContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(
                            ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // An Intent matches this filter only if every category it carries is in the filter.
        // Senders may add "com.bellerel.fastorder" or no category at all.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellerel.fastorder.RUB_UPDATE");
        filter.addCategory("com.bellerel.fastorder");
        receiver = new UpdateRubReceiver();
        // Registered for the activity's whole life; onDestroy unregisters this same instance.
        registerReceiver(receiver, filter);

        initView();
    }

    private void initView() {
        university = SharedPreferencesUtil.getData("university", "");

        sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("请稍候...");
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText("抢饭");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));

        sv_rubfood.setType(SpringView.Type.FOLLOW);
        sv_rubfood.setListener(this);
        sv_rubfood.setHeader(new DefaultHeader(this));
        sv_rubfood.setFooter(new DefaultFooter(this));

        activeFoodDtos = new ArrayList<>();
        adpater = new RubFoodRVAdpater(this,activeFoodDtos);
        adpater.setOnItemClickListener(this);
        rv_rubfood.setLayoutManager(new LinearLayoutManager(this));
        rv_rubfood.setAdapter(adpater);

        // First load; page is still 1 here.
        getMealActive();
    }

    /**
     * 服务器获取可抢订单
     */
    private void getMealActive() {
        // All parameters are sent as strings, e.g. the second page gives page "2" and rows "20".
        Map<String,String> data = new HashMap<>();
        data.put("university",university);
        data.put("page",String.valueOf(page));
        data.put("rows",String.valueOf(ROWS));
        HttpUtil.getInstance().get("/food/customer/actives", data,new ActiveMealCallBack());
    }

    /**
     * 获取可抢饭店进行操作
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Both the offer's begin time and the current time are formatted as HH:mm:ss and parsed
        // back, so the dates drop out and only clock times are compared. For example, begin
        // 11:30:00 and now 11:05:20 make nowDate fall before begin, and the order path is taken.
        String start = DateUtils.dateToString(activeFoodDtos.get(position).getMealActiveDto().getBeginTime(),"HH:mm:ss");
        String now = DateUtils.dateToString(new Date(System.currentTimeMillis()),"HH:mm:ss");
        Date begin = DateUtils.createDate(start,"HH:mm:ss");
        Date nowDate = DateUtils.createDate(now, "HH:mm:ss");
        if (nowDate.before(begin)){
            // An order starts only while remain is above zero.
            if(activeFoodDtos.get(position).getMealActiveDto().getRemain()>0) {
                OrderActiveFood orderActiveFood = new OrderActiveFood();
                // Every order started from this list is for a quantity of one.
                orderActiveFood.setNum(1);
                orderActiveFood.setActiveFoodDto(activeFoodDtos.get(position));
                // An isOnline of 0 opens AccountActivity with false; any other value opens it with
                // true.
                if (activeFoodDtos.get(position).getMealActiveDto().getIsOnline() == 0)
                    AccountActivity.actionStart(this,false,orderActiveFood);
                else
                    AccountActivity.actionStart(this,true,orderActiveFood);
            }else{
                Toast.makeText(this, "不好意思亲，已经抢光了哦！！", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "该菜品的参与时间段已过~~(>_<)~~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // The list is emptied, and the adapter told, before the request.
        activeFoodDtos.clear();
        adpater.notifyDataSetChanged();
        page = 1;
        getMealActive();
    }

    @Override
    public void onLoadmore() {
        // Raised before the request; onError lowers it again if the request fails.
        page++;
        getMealActive();
    }

    public static void actionStart(Context context){
        Intent intent = new Intent(context,RubFoodActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
    }

    /**
     * Handles the JSON reply to getMealActive. It reads the page field as it stands when the reply
     * arrives, not the value the request was sent with.
     */
    private class ActiveMealCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String jsonString) {
            LogUtil.i("获取抢饭食物："+jsonString);
            // Called before parsing, so the header or footer animation stops on every reply,
            // including non-200 ones.
            sv_rubfood.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(jsonString);
            // Only status 200 is treated as data; any other status shows the server's msg.
            if (jsonResult.getStatus()==200){
                // The data object is turned back into JSON text and then parsed as a list of
                // ActiveFoodDto.
                List<ActiveFoodDto> list = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()),ActiveFoodDto.class);
                if (list.isEmpty()){
                    // An empty later page keeps the rows already shown. An empty first page clears
                    // the list so that no rows from an earlier load remain.
                    if (page>1){
                        Toast.makeText(RubFoodActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    }else{
                        activeFoodDtos.clear();
                        adpater.notifyDataSetChanged();
                        Toast.makeText(RubFoodActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Non-empty results go into activeFoodDtos through addconvertList, and then
                    // the adapter is told.
                    ListUtil.addconvertList(activeFoodDtos,list);
                    adpater.notifyDataSetChanged();
                }
            }else{
                Toast.makeText(RubFoodActivity.this, jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            sv_rubfood.onFinishFreshAndLoad();
            // The page was not loaded, so the next load-more asks for it again.
            page--;
            Toast.makeText(RubFoodActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 更新抢饭广播接受器
     */
    private class UpdateRubReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does the same reload as onRefresh: empty the list, tell the adapter, go back to page
            // 1 and request again.
            if(intent.getAction().equals("com.bellerel.fastorder.RUB_UPDATE")) {
                activeFoodDtos.clear();
                adpater.notifyDataSetChanged();
                page = 1;
                getMealActive();
            }
        }
    }
}
