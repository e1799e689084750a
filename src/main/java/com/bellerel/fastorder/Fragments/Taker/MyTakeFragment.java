/*
 * Shows the taker's accepted orders as a paged pull-to-refresh list, with per-row actions to
 * cancel an order or remind the customer to confirm it. One shared instance comes from
 * getInstance, and its view is injected once, when initView sets up the adapter, dialogs and
 * SpringView and loads page 1. getTakerOrder feeds MyTakeCallBack, which appends each page to
 * takerOrderInfoDtos or rolls page back on failure. The two row listeners chain a confirm dialog,
 * the shared progress dialog and a POST. A successful cancel clears the list and reloads from page
 * 1.
 */
package com.bellerel.fastorder.Fragments.Taker;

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

import com.bellerel.fastorder.Adapter.Order.MyTakeRVAdapter;
import com.bellerel.fastorder.Entity.Order.TakerOrderInfoDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 接单人接单页面
 */
@ContentView(R.layout.fg_my_take)
public class MyTakeFragment extends Fragment implements SpringView.OnFreshListener {

    /**
     * Cached so that repeated onCreateView calls reuse the same injected layout and skip initView.
     */
    private View view;  //当前Fragment的view对象
    /**
     * Cleared by recycleInstance, after which getInstance builds a new fragment.
     */
    private static MyTakeFragment fragment; //当前Fragment

    @ViewInject(R.id.rv_my_take)
    private RecyclerView rv_my_take;

    @ViewInject(R.id.sv_my_take)
    private SpringView sv_my_take;

    /**
     * Bound to takerOrderInfoDtos itself, so every edit to that list must be followed by
     * notifyDataSetChanged.
     */
    private MyTakeRVAdapter adapter;

    /**
     * One progress dialog serves both the cancel and the remind requests; their callbacks hide it.
     */
    private SweetAlertDialog dialog;
    private SweetAlertDialog cancelDialog;
    /**
     * Its confirm action is set per row in RequestListener, so only the cancel button is wired
     * during setup.
     */
    private SweetAlertDialog requestDialog;

    /**
     * Sent as rows; each page asks for up to 20 orders.
     */
    private static final int rows = 20;

    /**
     * Page number of the latest list request, changed by refresh, load-more, a callback's rollback
     * and a successful cancel.
     */
    private int page = 1;

    private List<TakerOrderInfoDto> takerOrderInfoDtos;

    /**
     * Returns the same object on every call until recycleInstance sets the field to null.
     */
    public static MyTakeFragment getInstance(){
        if(fragment == null){
            fragment = new MyTakeFragment();
        }
        return fragment;
    }

    /**
     * 回收fragment 单例模式
     */
    public static void recycleInstance(){
        if(fragment != null){
            fragment = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call injects the layout and loads data; later calls return the existing view
        // unchanged.
        if(view == null){
            view = x.view().inject(this,inflater,container);
            initView();
        }
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(){

        takerOrderInfoDtos = new ArrayList<>();
        // The list is shared with the adapter, not copied into it, so later additions show after a
        // notify.
        adapter = new MyTakeRVAdapter(getActivity(),takerOrderInfoDtos);
        adapter.setCancelListener(new CancelOrderListener());
        adapter.setRequestListener(new RequestListener());
        rv_my_take.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_my_take.setAdapter(adapter);
        rv_my_take.addItemDecoration(new RecycleViewDivider(
                getActivity(),LinearLayoutManager.VERTICAL,20,
                ResourceManagerUtil.getColor(R.color.app_base)));

        // Cannot be cancelled by the user; only the request callbacks close it.
        dialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        cancelDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
        cancelDialog.setCancelable(false);
        cancelDialog.setTitleText("取消订单");
        cancelDialog.setContentText("取消订单后亲将无法收到购买商品的费用和跑腿酬劳，确认要取消订单吗？");
        cancelDialog.setConfirmText("确定");
        cancelDialog.setCancelText("取消");
        cancelDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                cancelDialog.dismiss();
            }
        });

        requestDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
        requestDialog.setCancelable(false);
        requestDialog.setTitleText("提醒确认");
        requestDialog.setContentText("若用户没有在送达后确认订单，亲可以通过此方式提醒用户确认或者电话联系用户");
        requestDialog.setConfirmText("确定");
        requestDialog.setCancelText("取消");
        requestDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                requestDialog.dismiss();
            }
        });

        //设置刷新参数
        sv_my_take.setType(SpringView.Type.FOLLOW);
        // Pull-down calls onRefresh and pull-up calls onLoadmore on this fragment.
        sv_my_take.setListener(this);
        sv_my_take.setHeader(new DefaultHeader(getActivity()));
        sv_my_take.setFooter(new DefaultFooter(getActivity()));

        //刷新当前数据
        getTakerOrder(page);

    }

    /**
     * 分页获取接单订单
     * @param page
     */
    private void getTakerOrder(int page){
        // Example: the second load-more after start sends page=3 and rows=20 to /takerorder/taker.
        Map<String,String> map = new HashMap<>();
        map.put("page",String.valueOf(page));
        map.put("rows",String.valueOf(rows));
        HttpUtil.getInstance().get("/takerorder/taker",map,new MyTakeCallBack());
    }

    /**
     * 取消订单
     * @param orderId
     */
    private void cancelTakerOrder(long orderId){
        Map<String,String> map = new HashMap<>();
        // The key is lowercase orderid here, while requestConfirm sends orderId.
        map.put("orderid",String.valueOf(orderId));
        HttpUtil.getInstance().post("/takerorder/taker/cancel",map,new CancelCallBack());

    }

    /**
     * 发送提醒用户确认订单的请求
     * @param customerId
     * @param orderId
     */
    private void requestConfirm(long customerId,long orderId){

        // The customer and order ids go to /takerorder/taker/request; the list is not reloaded
        // afterwards.
        Map<String,String> map = new HashMap<>();
        map.put("customerId",String.valueOf(customerId));
        map.put("orderId",String.valueOf(orderId));
        HttpUtil.getInstance().post("/takerorder/taker/request",map,

                new RequestCallBack());
    }

    @Override
    public void onRefresh() {
        // The rows are cleared first so that page 1 starts a fresh list instead of being appended
        // to old rows.
        takerOrderInfoDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getTakerOrder(page);
    }

    @Override
    public void onLoadmore() {
        // Pre-increment: the request asks for the next page, and the field keeps that number for
        // the next load. A failed answer steps it back, so the next load asks for it again.
        getTakerOrder(++page);
    }

    /**
     * 销毁时从父布局移除View对象
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the kept view from its former parent, since a view with a parent cannot be
        // attached again.
        if(view != null && view.getParent() != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 接单列表回调
     */
    private class MyTakeCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {

            // An answer that arrives after the fragment has left its activity is dropped.
            if(getActivity() == null){
                return;
            }
            JsonResult jsonResult = JsonResult.format(result);

            // The animation stops before the status check, so it ends on success and on a server
            // error alike.
            sv_my_take.onFinishFreshAndLoad();
            if(jsonResult.getStatus() == 200){
                // The data field is turned back into JSON and parsed into TakerOrderInfoDto items.
                String json = JsonUtils.objectToJson(jsonResult.getData());
                List<TakerOrderInfoDto> dtos = JsonUtils.jsonToList(json,TakerOrderInfoDto.class);
                // An empty page adds nothing and only reports that there are no more orders.
                if(dtos.isEmpty()){
                    Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
                }else{
                    ListUtil.addconvertList(takerOrderInfoDtos,dtos);
                    adapter.notifyDataSetChanged();
                }

            }else{
                // Rolls back the increment from onLoadmore, never below 1. Example: a failed page
                // 2 leaves page at 1, so the next pull asks for 2 again.
                if(page > 1){
                    page--;
                }
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

            if(getActivity() == null){
                return;
            }
            // Failure path matching the non-200 branch: the spinner stops, the page steps back and
            // a fixed network message is shown.
            sv_my_take.onFinishFreshAndLoad();
            if(page > 1){
                page--;
            }
            Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 取消订单监听器
     */
    private class CancelOrderListener implements AdapterClickListener<TakerOrderInfoDto> {

        @Override
        public void OnClick(final TakerOrderInfoDto data) {

            // Reassigned on every click so that the handler closes over this row's order.
            cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The prompt closes, the progress dialog opens, then the POST goes out;
                    // CancelCallBack closes the progress dialog.
                    cancelDialog.dismiss();
                    dialog.show();
                    cancelTakerOrder(data.getTakerOrder().getId());

                }
            });

            cancelDialog.show();
        }
    }

    /**
     * 取消回调
     */
    private class CancelCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {

            // The isShowing check avoids dismissing a dialog that is already closed.
            if(dialog.isShowing()){
                dialog.dismiss();
            }

            JsonResult jsonResult = JsonResult.format(result);

            // A successful cancel clears the rows and refetches page 1, so the list reflects the
            // server's state.
            if(jsonResult.getStatus() == 200){
                takerOrderInfoDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getTakerOrder(page);   //重新刷新获取的数据
                Toast.makeText(getActivity(),"取消成功",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

            // The progress dialog closes on a network error too, so the screen does not stay
            // blocked.
            if(dialog.isShowing()){
                dialog.dismiss();
            }

            Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 提醒用户确认监听器
     */
    private class RequestListener implements AdapterClickListener<TakerOrderInfoDto>{

        @Override
        public void OnClick(final TakerOrderInfoDto data) {

            // Same per-row replacement as the cancel prompt, so the remind request goes to the row
            // tapped last.
            requestDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    requestDialog.dismiss();
                    dialog.show();
                    // Both ids come from the row's nested taker order object.
                    requestConfirm(data.getTakerOrder().getCustomerId(),data.getTakerOrder().getId());
                }
            });
            requestDialog.show();
        }
    }

    /**
     * 提醒确认请求回调
     */
    private class RequestCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {

            if(dialog.isShowing()){
                dialog.dismiss();
            }

            JsonResult jsonResult = JsonResult.format(result);

            // Only a toast reports the outcome; the list and page stay as they are.
            if(jsonResult.getStatus() == 200){
                Toast.makeText(getActivity(),"成功发送请求",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Throwable throwable, boolean b) {

            if(dialog.isShowing()){
                dialog.dismiss();
            }

            Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

}
