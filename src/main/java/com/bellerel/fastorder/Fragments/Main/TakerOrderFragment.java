/*
 * Shows the customer's taker orders in a paged, pull-to-refresh list and lets the user confirm or
 * cancel each one. getTakerOrder fetches a page, and TakerOrderCallBack adds its items to
 * takerOrderInfoDtos, which the adapter shows directly. The shared page field tracks the last page
 * requested. A refresh, a matching broadcast, or any answered confirm or cancel request all reset
 * the same way: clear the list, set page to 1 and fetch again. The adapter's three click listeners
 * open a shared yes/no dialog whose confirm handler is rebound to the clicked order before it
 * posts that order's id.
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

import com.bellerel.fastorder.Adapter.Order.TakerOrderRVAdapter;
import com.bellerel.fastorder.Entity.Order.TakerOrderInfoDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils injector inflates this layout and fills the annotated view fields in onCreateView, so
 * those fields stay null until then.
 */
@ContentView(R.layout.fg_taker_order)
public class TakerOrderFragment extends Fragment implements SpringView.OnFreshListener {

    @ViewInject(R.id.rv_taker_order)
    private RecyclerView rv_taker_order;

    @ViewInject(R.id.sv_taker_order)
    private SpringView sv_taker_order;

    private List<TakerOrderInfoDto> takerOrderInfoDtos;
    private TakerOrderRVAdapter adapter;
    private BroadcastReceiver receiver;

    /**
     * One shared instance handed out by getInstance; recycleInstance drops it so the next
     * getInstance call builds a fresh fragment.
     */
    private static TakerOrderFragment fragment;

    public static TakerOrderFragment getInstance() {
        if (fragment == null) fragment = new TakerOrderFragment();
        return fragment;
    }

    public static void recycleInstance() {
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the fragment itself rather than its view; UpdateTakeOrderReceiver acts on only two of
        // these actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.jpush.android.intent.REGISTRATION");
        intentFilter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intentFilter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        intentFilter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        intentFilter.addAction("cn.jpush.android.intent.CONNECTION");
        intentFilter.addAction("com.bellerel.fastorder.TAKER_ORDER_UPDATE");
        intentFilter.addCategory("com.bellerel.fastorder");
        receiver = new UpdateTakeOrderReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * The cached root view is kept across onDestroyView, so a recreated view reuses the same
     * inflated layout, adapter and loaded rows.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring happen only once; later calls return the cached view, which
        // onDestroyView has already detached from its old parent.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {
        // The adapter holds this same list instance, so every reload changes it in place and then
        // notifies, instead of assigning a new list.
        takerOrderInfoDtos = new ArrayList<>();
        adapter = new TakerOrderRVAdapter(getActivity(), takerOrderInfoDtos);
        adapter.setConfirmTeamClickListener(new ConfirmTeamListener());
        adapter.setConfirmTakerClickListener(new ConfirmTakerListener());
        adapter.setCancelTakeClickListener(new CancelTakeListener());
        rv_taker_order.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_taker_order.setAdapter(adapter);
        // Rows are separated by a vertical divider 20 units thick in the app's base colour.
        rv_taker_order.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 20, ResourceManagerUtil.getColor(R.color.app_base)));
        sv_taker_order.setType(SpringView.Type.FOLLOW);
        sv_taker_order.setListener(this);
        sv_taker_order.setHeader(new DefaultHeader(getActivity()));
        sv_taker_order.setFooter(new DefaultFooter(getActivity()));
        //dialog
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        // This progress dialog cannot be dismissed by the user; only the confirm and cancel
        // callbacks hide it when their request answers.
        dialog.setCancelable(false);
        dialog.setTitleText("请稍候...");
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
        // Both confirm listeners share this dialog; its cancel button only closes it, and each
        // click sets its confirm handler.
        confirmDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        confirmDialog.setCancelable(false);
        confirmDialog.setTitleText("确认订单");
        confirmDialog.setContentText("确认收到了餐品吗亲？");
        confirmDialog.setConfirmText("确认");
        confirmDialog.setCancelText("取消");
        confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                confirmDialog.dismiss();
            }
        });
        cancelDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        cancelDialog.setCancelable(false);
        cancelDialog.setTitleText("取消发布");
        cancelDialog.setContentText("确认取消订单的发布吗？");
        cancelDialog.setConfirmText("确认");
        cancelDialog.setCancelText("取消");
        cancelDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                cancelDialog.dismiss();
            }
        });
    }

    /**
     * page is the 1-based page last requested, and rows is the fixed page size sent with every
     * request.
     */
    private int page = 1;
    private static final int rows = 10;

    /**
     * Both values go out as strings. The answer arrives asynchronously in a new
     * TakerOrderCallBack, which reads and adjusts the page field, not this argument.
     */
    private void getTakerOrder(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/takerorder/customer", params,
                new TakerOrderCallBack());
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the adapter notified before the request, so stale rows disappear
        // while page 1 reloads, and a later load-more continues from page 2.
        takerOrderInfoDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getTakerOrder(page);
    }

    /**
     * A failed answer steps the page back, so the next load-more asks for the same page again.
     */
    @Override
    public void onLoadmore() {
        page++;
        getTakerOrder(page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    private class TakerOrderCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            JsonResult jsonResult = JsonResult.format(result);
            // Both the refresh and load-more animations end before the status is checked, so the
            // spring view leaves its loading state on any answer.
            sv_taker_order.onFinishFreshAndLoad();
            if (jsonResult.getStatus() == 200) {
                // getData's value is turned back into JSON text and then parsed into a list of
                // TakerOrderInfoDto.
                List<TakerOrderInfoDto> data = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), TakerOrderInfoDto.class);
                // An empty page shows a no-more-data toast but keeps the page counter, so after an
                // empty page 3 the next load-more asks for page 4.
                if (data.isEmpty()) {
                    Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                } else {
                    // The page's items are added to the shared list the adapter displays, then the
                    // adapter is told to redraw.
                    ListUtil.addconvertList(takerOrderInfoDtos, data);
                    adapter.notifyDataSetChanged();
                }
            } else if (page > 1) {
                page--;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            sv_taker_order.onFinishFreshAndLoad();
            // A network failure gets the same step-back as a non-200 status, for example page 3
            // failing returns the counter to 2.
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
     * Both handled actions run the same full reload as onRefresh: clear, notify, page 1, fetch.
     * Every other registered action is ignored.
     */
    private class UpdateTakeOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {
                takerOrderInfoDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getTakerOrder(page);
            } else if (intent.getAction().equals("com.bellerel.fastorder.TAKER_ORDER_UPDATE")) {
                takerOrderInfoDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getTakerOrder(page);
            }
        }
    }

    private SweetAlertDialog dialog;

    /**
     * The confirm handler is replaced on each click, so the shared dialog always acts on the most
     * recently clicked order, which the final parameter captures.
     */
    private class ConfirmTeamListener implements AdapterClickListener<TakerOrderInfoDto> {

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The question dialog closes before the progress dialog opens; the order id is
                    // posted to the team-confirm path, and ConfirmCallBack handles the answer.
                    confirmDialog.dismiss();
                    dialog.show();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("orderid", String.valueOf(data.getTakerOrder().getId()));
                    HttpUtil.getInstance().post("/takerorder/customer/team/confirm", map, new ConfirmCallBack());
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Same flow as ConfirmTeamListener, but the order id is posted to the taker-confirm path.
     */
    private class ConfirmTakerListener implements AdapterClickListener<TakerOrderInfoDto> {

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    confirmDialog.dismiss();
                    dialog.show();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("orderid", String.valueOf(data.getTakerOrder().getId()));
                    HttpUtil.getInstance().post("/takerorder/customer/taker/confirm", map, new ConfirmCallBack());
                }
            });
            confirmDialog.show();
        }
    }

    private SweetAlertDialog confirmDialog;

    /**
     * Handles answers to both confirm posts, reloading page 1 whether or not the server accepted
     * the request.
     */
    private class ConfirmCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // The isShowing check guards the dismiss, since the progress dialog may already be
            // closed.
            if (dialog.isShowing()) dialog.dismiss();
            takerOrderInfoDtos.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            getTakerOrder(page);
            // Status 200 shows the fixed completion toast; any other status shows the server's own
            // message.
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(ApplicationUtils.getContext(), "订单已完成，祝亲用餐愉快哦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ApplicationUtils.getContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // On a network error the list is left as it is; only the progress dialog closes and a
            // network error toast appears.
            dialog.dismiss();
            Toast.makeText(ApplicationUtils.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    private SweetAlertDialog cancelDialog;

    /**
     * Mirrors the confirm listeners but uses cancelDialog and posts the order id to the
     * take-cancel path.
     */
    private class CancelTakeListener implements AdapterClickListener<TakerOrderInfoDto> {

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    cancelDialog.dismiss();
                    dialog.show();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("orderid", String.valueOf(data.getTakerOrder().getId()));
                    HttpUtil.getInstance().post("/takerorder/customer/take/cancel", map, new CancelTakeCallBack());
                }
            });
            cancelDialog.show();
        }
    }

    /**
     * Works like ConfirmCallBack: any answer closes the progress dialog and reloads page 1, and
     * only the success toast text differs.
     */
    private class CancelTakeCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if (dialog.isShowing()) dialog.dismiss();
            takerOrderInfoDtos.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            getTakerOrder(page);
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(ApplicationUtils.getContext(), "订单已取消了发布", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ApplicationUtils.getContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.dismiss();
            Toast.makeText(ApplicationUtils.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
