/*
 * Shows the dishes in a meal-grab promotion for the user's university, loading them in pages of 20
 * from /food/customer/actives into a RecyclerView wrapped in a SpringView. Pull-to-refresh, an
 * EventBus event carrying a new university and a RUB_UPDATE broadcast each clear the list and
 * reload page 1. Pulling up requests the next page. ActiveMealCallBack stops the spring animation
 * and then either appends the results or rolls the page counter back. Tapping a dish checks the
 * time of day, remaining stock and payment mode before opening AccountActivity.
 */
package com.bellerel.fastorder.Fragments.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.AccountActivity;
import com.bellerel.fastorder.Adapter.RubFood.RubFoodRVAdpater;
import com.bellerel.fastorder.Entity.Order.OrderActiveFood;
import com.bellerel.fastorder.Entity.RubFood.ActiveFoodDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Widget.Fresh.MeituanFooter;
import com.bellerel.fastorder.Widget.Fresh.MeituanHeader;
import com.bellerel.fastorder.Widget.Fresh.SpringView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 抢饭界面的Fragment
 */
@ContentView(R.layout.fg_rubfood)
public class RubFoodFragment extends Fragment implements SpringView.OnFreshListener, AdapterView.OnItemClickListener {
    /**
     * Page size sent as the rows parameter on every request.
     */
    private static final int ROWS = 20;
    /**
     * Single shared instance returned by getInstance until recycleInstance clears it.
     */
    private static RubFoodFragment fragment;
    @ViewInject(R.id.sv_rubfood)
    private SpringView sv_rubfood;
    @ViewInject(R.id.rv_rubfood)
    private RecyclerView rv_rubfood;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private SweetAlertDialog sweetAlertDialog;
    private BroadcastReceiver receiver;
    private String university;
    /**
     * 1-based page index. Every reload resets it to 1, and load-more increments it before sending
     * the request and steps it back when that request fails.
     */
    private int page = 1;
    private List<ActiveFoodDto> activeFoodDtos;
    private RubFoodRVAdpater adpater;
    private View view;

    public static RubFoodFragment getInstance() {
        if(fragment == null){
            fragment = new RubFoodFragment();
        }
        return fragment;
    }

    /**
     * Drops the static reference so the next getInstance call builds a fresh fragment.
     */
    public static void recycleInstance() {
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This EventBus registration and the receiver registered below are paired with unregister
        // calls in onDestroy. Both therefore last for the whole fragment lifetime, not only while
        // the view exists.
        EventBus.getDefault().register(this);
        // 创建 IntentFilter 过滤器，添加 Action、Category
        IntentFilter intentFilter = new IntentFilter();
        // Broadcasts with this action reach UpdateRubReceiver, which reloads the list.
        intentFilter.addAction("com.bellerel.fastorder.RUB_UPDATE");
        intentFilter.addCategory("com.bellerel.fastorder");
        receiver = new UpdateRubReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so xUtils injection and initView run only once. Later calls
        // return the same view, keeping the list, adapter and page state.
        if (view == null){
            view = x.view().inject(this,inflater,container);
            initView();
        }
        return view;
    }

    private void initView(){
        // University sent with each request, read from shared preferences; the freshMeal event
        // replaces it later.
        university = SharedPreferencesUtil.getData("university", "");
        sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("请稍候...");
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText("抢饭");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        sv_rubfood.setType(SpringView.Type.FOLLOW);
        sv_rubfood.setListener(this);
        sv_rubfood.setHeader(new MeituanHeader(getActivity()));
        sv_rubfood.setFooter(new MeituanFooter(getActivity()));
        // The adapter wraps this same list object, so later code changes it in place and calls
        // notifyDataSetChanged instead of replacing it.
        activeFoodDtos = new ArrayList<>();
        adpater = new RubFoodRVAdpater(getActivity(), activeFoodDtos);
        adpater.setOnItemClickListener(this);
        rv_rubfood.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_rubfood.setAdapter(adpater);
        // First load, with page still at 1.
        getMealActive();
    }

    /**
     * 获取参与抢饭活动的菜品
     */
    private void getMealActive(){
        // Sends university, page and rows as request parameters; ActiveMealCallBack handles the
        // reply asynchronously.
        Map<String, String> map = new HashMap<>();
        map.put("university", university);
        map.put("page", String.valueOf(page));
        map.put("rows", String.valueOf(ROWS));
        HttpUtil.getInstance().get("/food/customer/actives", map, new ActiveMealCallBack());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //抢饭
        String beginTime = DateUtils.dateToString(activeFoodDtos.get(position).getMealActiveDto().getBeginTime(), "HH:mm:ss");
        // Both times are formatted to HH:mm:ss and parsed back, which drops the date so only the
        // time of day is compared. Example: begin 11:30:00 and now 11:05:00 puts currentTime
        // before startTime, so the grab goes ahead; at 11:30:00 or later the expired toast shows.
        String nowTime = DateUtils.dateToString(new Date(System.currentTimeMillis()), "HH:mm:ss");
        Date startTime = DateUtils.createDate(beginTime, "HH:mm:ss");
        Date currentTime = DateUtils.createDate(nowTime, "HH:mm:ss");
        if (currentTime.before(startTime)){
            // Remaining stock must be above zero.
            if (activeFoodDtos.get(position).getMealActiveDto().getRemain() > 0){
                OrderActiveFood orderActiveFood = new OrderActiveFood();
                // A grab always orders a single unit of the dish.
                orderActiveFood.setNum(1);
                orderActiveFood.setActiveFoodDto(activeFoodDtos.get(position));
                // An isOnline value of 0 opens checkout with the online-payment flag false; any
                // other value passes true.
                if (activeFoodDtos.get(position).getMealActiveDto().getIsOnline() == 0){//不是线上支付
                    AccountActivity.actionStart(getActivity(), false, orderActiveFood);
                } else{//线上支付
                    AccountActivity.actionStart(getActivity(), true, orderActiveFood);
                }
            }else {
                Toast.makeText(getActivity(), "不好意思亲，已经抢光了哦！！", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(), "该菜品的参与时间段已过~~(>_<)~~", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onLoadmore() {
        // The page is raised before the request is sent; the callback steps it back if the request
        // fails.
        page ++;
        getMealActive();
    }

    @Override
    public void onRefresh() {
        // Clearing and notifying first empties the screen at once, before the asynchronous reload
        // returns.
        activeFoodDtos.clear();
        adpater.notifyDataSetChanged();
        page = 1;
        getMealActive();
    }

    /**
     * EventBus subscriber for the getMealActive tag: it takes the posted university and reloads
     * from page 1.
     */
    @Subcriber(tag = "getMealActive")
    private void freshMeal(String university){
        this.university = university;
        activeFoodDtos.clear();
        adpater.notifyDataSetChanged();
        page = 1;
        getMealActive();
    }

    private class UpdateRubReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取 Action
            String action = intent.getAction();
            // 判断 Action 是否相等
            if (action.equals("com.bellerel.fastorder.RUB_UPDATE")){
                // Same reset as onRefresh, triggered by the RUB_UPDATE broadcast.
                activeFoodDtos.clear();
                adpater.notifyDataSetChanged();
                page = 1;
                getMealActive();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregisters from the same activity the receiver was registered on in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    private class ActiveMealCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i("获取抢饭食物：" + result);
            // Ends the refresh or load-more animation before parsing, so it stops whatever the
            // response holds.
            sv_rubfood.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            // Only status 200 counts as success; any other status shows the server's message.
            if (jsonResult.getStatus() == 200) {
                List<ActiveFoodDto> activeFoodDtoList = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), ActiveFoodDto.class);
                if (activeFoodDtoList.isEmpty()) {//没有更多了
                    // An empty page beyond the first means the end was reached; the rows already
                    // shown stay.
                    if (page > 1) {
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {//第一页没有数据要清空
                        // An empty first page empties the list, so rows from an earlier load do
                        // not remain on screen.
                        activeFoodDtos.clear();
                        adpater.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                } else {//有数据
                    // Results are appended, so a page-1 load depends on the caller having cleared
                    // the list beforehand.
                    ListUtil.addconvertList(activeFoodDtos, activeFoodDtoList);
                    adpater.notifyDataSetChanged();
                }
            } else {
                // Non-200 replies roll back a load-more page the same way network errors do; page
                // never drops below 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Also stops the animation on network failure. A failed load-more steps the page index
            // back, so the next load-more asks for the same page again.
            sv_rubfood.onFinishFreshAndLoad();
            if (page > 1) {
                page--;
            }
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        /**
         * Cancellation and completion need no handling here.
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old container, because a view that still has a parent
        // cannot be added again when onCreateView returns it next time.
        if (view != null && view.getParent() != null){
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
