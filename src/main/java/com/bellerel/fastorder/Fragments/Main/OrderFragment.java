/*
 * Shows the customer's orders as a vertical list filled page by page from /order/customer, ten
 * rows per request. A pull-down clears the list and asks for page 1, and a pull-up advances page
 * and adds the next block. A receiver registered on the host activity in onCreate, and released in
 * onDestroy, reloads from page 1 when a notification-received or order-update broadcast arrives.
 * The page field is shared by these paths and by OrderCallBack, which steps it back after a failed
 * load.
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
import android.widget.Toast;

import com.bellerel.fastorder.Activities.Order.OrderDetailActivity;
import com.bellerel.fastorder.Adapter.Order.OrderRVAdapter;
import com.bellerel.fastorder.Entity.Order.OrderInfoDto;
import com.bellerel.fastorder.R;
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

@ContentView(R.layout.fg_order)
public class OrderFragment extends Fragment implements SpringView.OnFreshListener, AdapterView.OnItemClickListener {

    private static OrderFragment fragment;
    /**
     * Page size, sent as the rows parameter.
     */
    private static final int rows = 10;

    private View view;
    /**
     * One-based page of the most recent request.
     */
    private int page = 1;

    private List<OrderInfoDto> orderInfoDtos;
    private OrderRVAdapter adapter;

    @ViewInject(R.id.rv_order)
    private RecyclerView rv_order;
    @ViewInject(R.id.sv_order)
    private SpringView sv_order;

    private BroadcastReceiver receiver;

    public static OrderFragment getInstance(){
        if(fragment == null)
            fragment = new OrderFragment();
        return fragment;
    }

    public static void recycleInstance(){
        if(fragment != null)
            fragment = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter lists five push-service actions and the app's own order update action, but
        // onReceive acts only on NOTIFICATION_RECEIVED and ORDER_UPDATE. onReceive needs the list
        // and adapter that initView creates.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("cn.jpush.android.intent.REGISTRATION");
        intentFilter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intentFilter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        intentFilter.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        intentFilter.addAction("cn.jpush.android.intent.CONNECTION");

        intentFilter.addAction("com.bellerel.fastorder.ORDER_UPDATE");
        intentFilter.addCategory("com.bellerel.fastorder");
        receiver = new UpdateOrderReceiver();
        // Registered on the activity, so onDestroy unregisters from the same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = x.view().inject(this, inflater, container);

            initView();
        }
        return view;
    }

    private void initView(){
        // This one list object goes to the adapter and is later cleared and extended in place,
        // never replaced, with notifyDataSetChanged after each change.
        orderInfoDtos = new ArrayList<>();

        adapter = new OrderRVAdapter(getActivity(), orderInfoDtos);
        adapter.setOnItemClickListener(this);
        rv_order.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_order.setAdapter(adapter);
        rv_order.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 20, ResourceManagerUtil.getColor(R.color.app_base)));

        sv_order.setType(SpringView.Type.FOLLOW);
        sv_order.setListener(this);
        sv_order.setHeader(new DefaultHeader(getActivity()));
        sv_order.setFooter(new DefaultFooter(getActivity()));
    }

    /**
     * Handles each page answer. The SpringView's refresh and load animation is stopped first, on
     * success and error alike.
     */
    private class OrderCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            JsonResult jsonResult = JsonResult.format(result);
            sv_order.onFinishFreshAndLoad();
            // On status 200, the data is turned back into JSON and parsed into OrderInfoDto
            // entries. An empty page only shows a short toast. A non-empty page is merged into
            // orderInfoDtos through ListUtil, and then the list is redrawn.
            if(jsonResult.getStatus() == 200){
                List<OrderInfoDto> dtos = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), OrderInfoDto.class);
                if(dtos.isEmpty()){
                    Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                }else{
                    ListUtil.addconvertList(orderInfoDtos, dtos);
                    adapter.notifyDataSetChanged();
                }
            }else if(page > 1){
                page--;
            }
        }

        /**
         * Uses the same rollback as a non-200 answer.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            sv_order.onFinishFreshAndLoad();
            if(page > 1){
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
     * Both handled actions do the same reset as onRefresh: empty the list, go back to page 1 and
     * send a new request.
     */
    private class UpdateOrderReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")){

                orderInfoDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getOrder(page);
            }else if(intent.getAction().equals("com.bellerel.fastorder.ORDER_UPDATE")){
                orderInfoDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getOrder(page);
            }
        }
    }

    /**
     * The parameter shadows the field, and every caller passes the field's current value.
     */
    private void getOrder(int page){
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        HttpUtil.getInstance().get("/order/customer", params, new OrderCallBack());
    }

    /**
     * Clears the list before the request so old rows disappear at once. The answer then refills
     * the list from page 1.
     */
    @Override
    public void onRefresh() {
        orderInfoDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getOrder(page);
    }

    @Override
    public void onLoadmore() {
        // Advances before the request. After a refresh, the first load-more asks for page 2, and
        // with rows 10 that is the block after the first ten orders. A failed answer steps it back.
        page++;
        getOrder(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen only for a position inside the current list, passing that
        // entry's order id and store name.
        if(position <= orderInfoDtos.size() - 1){
            OrderDetailActivity.actionStart(getActivity(), orderInfoDtos.get(position).getOrder().getId(), orderInfoDtos.get(position).getStoreName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the cached view from its old parent so the next onCreateView can hand the same
        // view to a new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }
}
