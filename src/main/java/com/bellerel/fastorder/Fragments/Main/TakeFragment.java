/*
 * Shows a paged list of orders that can be taken, fetched with GET from
 * "/takerorder/customer/take". Paging is driven by broadcasts: TAKE_REFRESH resets to page 1 and
 * TAKE_LOAD asks for the next page. Both feed TakerOrderCallBack, which fills the list object
 * shared with the adapter and ends the SpringView's refresh or load state. Tapping a row shows a
 * progress dialog and POSTs the order id to the same path. A 402 reply opens the
 * student-authentication prompt; any other reply reloads page 1.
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
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.Mine.StudentAuthActivity;
import com.bellerel.fastorder.Adapter.Order.TakeRVAdapter;
import com.bellerel.fastorder.Entity.Order.TakerOrderDto;
import com.bellerel.fastorder.Entity.Student;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_take)
public class TakeFragment extends Fragment{


    /**
     * Injected by x.view().inject in onCreateView, so it stays null until the first view is built.
     */
    @ViewInject(R.id.rv_take)
    private RecyclerView rv_take;

    private TakeRVAdapter adapter;
    /**
     * Pages start at 1, and each request asks for up to 30 rows.
     */
    private int page = 1;
    private static final int rows = 30;

    private SweetAlertDialog dialog;
    private SweetAlertDialog authDialog;
    /**
     * Set only from the data of a 402 take response; the auth dialog passes it on to
     * StudentAuthActivity when it is present.
     */
    private Student student;

    /**
     * A single shared instance. The SpringView is attached only when the instance is first
     * created, so later getInstance calls ignore their argument until recycleInstance clears it.
     */
    private static TakeFragment fragment;
    public static TakeFragment getInstance(SpringView sv_my_taker){
        if (fragment==null){
            fragment =new TakeFragment();
            fragment.sv_my_taker=sv_my_taker;
        }
        return fragment;
    }
    public static void recycleInstance(){
        if (fragment!=null)
        {
            fragment.sv_my_taker=null;
            fragment=null;
        }

    }
    /**
     * May be null; when present, its refresh or load state is ended after every list response,
     * success or error.
     */
    private SpringView sv_my_taker;
    private View view;
    /**
     * The same list object is handed to the adapter, so every update clears or adds in place and
     * then calls notifyDataSetChanged; reassigning it would detach it from the adapter.
     */
    private List<TakerOrderDto> takerOrderDtos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so broadcasts are handled
        // even while the view is detached.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellerel.fastorder.TAKE_REFRESH");
        intentFilter.addAction("com.bellerel.fastorder.TAKE_LOAD");
        intentFilter.addCategory("com.bellerel.fastorder");
        receiver = new UpdateTakeReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and reused, so initView runs only once per fragment
        // instance.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("接单中...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        authDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        authDialog.setTitleText("未认证");
        authDialog.setCancelable(false);
        authDialog.setContentText("您需要进行学生认证后才能作为捎客接单哦亲");
        authDialog.setConfirmText("去认证");
        authDialog.setCancelText("取消");
        // Confirm closes the prompt and opens the authentication screen, prefilled with the
        // student record when a 402 reply supplied one.
        authDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                authDialog.dismiss();
                if (student == null) {
                    StudentAuthActivity.actionStart(getActivity());
                } else {
                    StudentAuthActivity.actionStart(getActivity(), student);
                }
            }
        });
        authDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                authDialog.dismiss();
            }
        });
        takerOrderDtos = new ArrayList<>();
        adapter = new TakeRVAdapter(getActivity(), takerOrderDtos);
        adapter.setTakerListener(new TakeListener());
        // The list itself never scrolls vertically.
        rv_take.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rv_take.setAdapter(adapter);
        rv_take.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 20, ResourceManagerUtil.getColor(R.color.app_base)));
        rv_take.setFocusable(false);
    }

    /**
     * Sends the current page, the row count and the saved university, which defaults to an empty
     * string. The list is not cleared here; a refresh clears it and resets page before calling.
     */
    private void getTakerOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("rows", String.valueOf(rows));
        map.put("university", SharedPreferencesUtil.getData("university", ""));
        HttpUtil.getInstance().get("/takerorder/customer/take", map, new TakerOrderCallBack());
    }

    /**
     * The reply goes to TakeOrderCallBack, which closes the progress dialog that TakeListener
     * opened.
     */
    private void takeOrder(long orderId) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", String.valueOf(orderId));
        HttpUtil.getInstance().post("/takerorder/customer/take", map, new TakeOrderCallBack());
    }


    private class TakerOrderCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // The refresh or load state is ended before the status is checked, so it also ends on
            // a non-200 reply.
            if (sv_my_taker!=null)
                sv_my_taker.onFinishFreshAndLoad();
            if (jsonResult.getStatus() == 200) {
                List<TakerOrderDto> takerOrderDtos = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), TakerOrderDto.class);
                // An empty page 1 empties the list. An empty later page only shows a toast and
                // keeps page as is, so after an empty page 3 the next TAKE_LOAD asks for page 4.
                if (takerOrderDtos.isEmpty()) {
                    if (page > 1) {
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        TakeFragment.this.takerOrderDtos.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // ListUtil.addconvertList merges the fetched rows into the shared adapter
                    // list.
                    ListUtil.addconvertList(TakeFragment.this.takerOrderDtos, takerOrderDtos);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A rejected later page steps back one, so after a failed page 2 the next
                // TAKE_LOAD asks for page 2 again; page never drops below 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (sv_my_taker!=null)
                sv_my_taker.onFinishFreshAndLoad();
            // A failed load steps the page back, so the next TAKE_LOAD asks for the same page again.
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

    private class TakeOrderCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            // Dismissed first, so the blocking dialog closes whatever the status is.
            if (dialog.isShowing())
                dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            // A 200 reply and any status other than 402 both clear the list and reload from page
            // 1. A 402 leaves the list untouched.
            if (jsonResult.getStatus()==200){
                Toast.makeText(getActivity(),"接单成功，请点击右上选项查看哦亲",Toast.LENGTH_SHORT).show();
                takerOrderDtos.clear();
                adapter.notifyDataSetChanged();
                page=1;
                getTakerOrder();
            }else if (jsonResult.getStatus() == 402) {
                // Student authentication required; the response carries the current student record
                student = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Student.class);
                authDialog.show();
            }else{
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
                takerOrderDtos.clear();
                adapter.notifyDataSetChanged();
                page=1;
                getTakerOrder();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (dialog.isShowing())
                dialog.dismiss();
            Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Opens the non-cancelable progress dialog before the request; only TakeOrderCallBack's
     * onSuccess or onError closes it.
     */
    private class TakeListener implements AdapterClickListener<TakerOrderDto> {

        @Override
        public void OnClick(TakerOrderDto object) {
            dialog.show();
            takeOrder(object.getId());
        }

    }



    /**
     * Detaches the cached view from its old parent, so onCreateView can return it again without it
     * already having a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private BroadcastReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    private class UpdateTakeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh empties the list and restarts at page 1. A load bumps the page before
            // fetching, for example from 1 to 2, and TakerOrderCallBack steps it back if that
            // fetch fails.
            if (intent.getAction().equals("com.bellerel.fastorder.TAKE_REFRESH")) {
                takerOrderDtos.clear();
                adapter.notifyDataSetChanged();
                page=1;
                getTakerOrder();
            } else if (intent.getAction().equals("com.bellerel.fastorder.TAKE_LOAD")) {
                page++;
                getTakerOrder();
            }
        }
    }
}
