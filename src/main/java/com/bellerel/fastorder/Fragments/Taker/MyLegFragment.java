/*
 * Shows the taker's errand orders as a paged pull-to-refresh list and lets the taker cancel an
 * order or remind the customer to confirm it. getInstance hands out one shared instance and
 * recycleInstance drops it. Its view is built once, and initView then wires the adapter, three
 * dialogs and the SpringView before loading page 1. Refresh, load-more and a successful cancel all
 * go through getLegWork, whose callback appends rows to legWorkDtos or steps page back on failure.
 * Row clicks reach the two listeners, which show a confirm dialog, then the progress dialog, then
 * post a request whose callback hides it.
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

import com.bellerel.fastorder.Adapter.LegWork.MyLegRVAdapter;
import com.bellerel.fastorder.Entity.LegWorkDto;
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
 * 接单人跑腿页面
 */
@ContentView(R.layout.fg_my_leg)
public class MyLegFragment extends Fragment implements SpringView.OnFreshListener {

    /**
     * Kept across onCreateView calls so the layout is injected and initView runs only once per
     * instance; onDestroyView detaches it but keeps the reference.
     */
    private View view;  //当前Fragment的view对象
    /**
     * Null until the first getInstance call and again after recycleInstance.
     */
    private static MyLegFragment fragment; //当前Fragment

    @ViewInject(R.id.rv_my_leg)
    private RecyclerView rv_my_leg;

    @ViewInject(R.id.sv_my_leg)
    private SpringView sv_my_leg;

    /**
     * Reads straight from legWorkDtos, so each change to that list is followed by
     * notifyDataSetChanged.
     */
    private MyLegRVAdapter adapter;

    /**
     * Progress dialog shared by the cancel and remind requests; a confirm click shows it and the
     * matching callback hides it.
     */
    private SweetAlertDialog dialog;
    /**
     * Its confirm handler is replaced on each row click, so it always acts on the row tapped last.
     */
    private SweetAlertDialog cancelDialog;
    private SweetAlertDialog requestDialog;

    /**
     * Page size, sent as the rows parameter with every list request.
     */
    private static final int rows = 20;

    /**
     * Last page asked for: starts at 1, is reset to 1 by refresh and by a successful cancel, and
     * is raised by load-more.
     */
    private int page = 1;

    /**
     * The adapter holds this same list object, so clearing it or appending to it changes what is
     * shown once notified.
     */
    private List<LegWorkDto> legWorkDtos;

    /**
     * Builds the instance on the first call and returns that same object until recycleInstance
     * clears it.
     */
    public static MyLegFragment getInstance(){
        if(fragment == null){
            fragment = new MyLegFragment();
        }
        return fragment;
    }

    /**
     * 回收fragment 单例模式
     */
    public static void recycleInstance(){
        // After this, the next getInstance builds a new fragment with its own view, empty list and
        // page 1.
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
        // For an instance that already has a view, the cached view is returned without injecting
        // or reloading, so rows and page survive.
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

        legWorkDtos = new ArrayList<>();
        adapter = new MyLegRVAdapter(getActivity(),legWorkDtos);
        adapter.setCancelListener(new CancelOrderListener());
        adapter.setRequestListener(new RequestListener());
        rv_my_leg.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_my_leg.setAdapter(adapter);
        rv_my_leg.addItemDecoration(new RecycleViewDivider(
                getActivity(), LinearLayoutManager.VERTICAL, 20,
                ResourceManagerUtil.getColor(R.color.app_base)));

        // Not cancelable by the user, so only a request callback hides it.
        dialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        cancelDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
        cancelDialog.setCancelable(false);
        cancelDialog.setTitleText("取消订单");
        cancelDialog.setContentText("取消订单后亲将无法收到跑腿酬劳，确认要取消订单吗？");
        cancelDialog.setConfirmText("确定");
        cancelDialog.setCancelText("取消");
        // Only the cancel button gets a fixed handler here; CancelOrderListener sets the confirm
        // handler for each row.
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

        //设置回调
        sv_my_leg.setType(SpringView.Type.FOLLOW);
        // This fragment receives onRefresh for a pull-down and onLoadmore for a pull-up.
        sv_my_leg.setListener(this);
        sv_my_leg.setHeader(new DefaultHeader(getActivity()));
        sv_my_leg.setFooter(new DefaultFooter(getActivity()));

        //获取数据
        getLegWork(page);
    }

    /**
     * 分页获取跑腿订单
     * @param page
     */
    private void getLegWork(int page){

        // Example: page 3 sends page=3 and rows=20 to /legwork/taker, and MyLegCallBack handles
        // the answer.
        Map<String,String> map = new HashMap<>();
        map.put("page",String.valueOf(page));
        map.put("rows",String.valueOf(rows));

        HttpUtil.getInstance().get("/legwork/taker",map,new MyLegCallBack());

    }

    /**
     * 取消订单
     * @param legworkId
     */
    private void cancelLegWork(long legworkId){
        Map<String,String> map = new HashMap<>();
        map.put("legworkId",String.valueOf(legworkId));
        // CancelCallBack hides the progress dialog and reloads from page 1 on success.
        HttpUtil.getInstance().post("/legwork/taker/cancel",map,new CancelCallBack());
    }

    /**
     * 发送提醒用户确认订单的请求
     * @param customerId
     * @param legworkId
     */
    private void requestConfirm(long customerId,long legworkId){

        // Both ids are posted; RequestCallBack only hides the progress dialog and shows a toast,
        // and the list stays unchanged.
        Map<String,String> map = new HashMap<>();
        map.put("customerId",String.valueOf(customerId));
        map.put("legworkId",String.valueOf(legworkId));
        HttpUtil.getInstance().post("/legwork/taker/request",map,
                new RequestCallBack());
    }

    @Override
    public void onRefresh() {
        // The rows are cleared before the request, so the page 1 result replaces the list instead
        // of being appended to it.
        legWorkDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getLegWork(page);   //进行刷新
    }

    @Override
    public void onLoadmore() {
        // Pre-increment: the request uses the next page, and the field keeps that number for the
        // following load. A failed answer steps it back, so the next load asks for it again.
        getLegWork(++page);
    }

    /**
     * 销毁时从父布局移除View对象
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the cached view is detached here before onCreateView
        // hands it out again.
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
     * 跑腿网络回调
     */
    private class MyLegCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {

            // An answer that arrives after the fragment has left its activity is dropped.
            if(getActivity() == null){
                return;
            }
            JsonResult jsonResult = JsonResult.format(result);

            // Stops the header or footer animation whatever the status turns out to be.
            sv_my_leg.onFinishFreshAndLoad();

            if(jsonResult.getStatus() == 200){
                // The data field is turned back into JSON text and parsed as a list of LegWorkDto.
                String json = JsonUtils.objectToJson(jsonResult.getData());
                List<LegWorkDto> dtos = JsonUtils.jsonToList(json,LegWorkDto.class);
                // Example: with 40 rows loaded, an empty page 3 leaves the 40 rows as they are and
                // only shows the toast.
                if(dtos.isEmpty()){
                    Toast.makeText(getActivity(),"没有更多了",Toast.LENGTH_SHORT).show();
                }else{
                    ListUtil.addconvertList(legWorkDtos,dtos);
                    adapter.notifyDataSetChanged();
                }

            }else{
                // Undoes load-more's increment, and page never drops below 1. Example: a failed
                // page 3 sets page back to 2.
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
            // A network failure gets the same spinner stop and page step-back as a non-200 answer,
            // but a fixed message.
            sv_my_leg.onFinishFreshAndLoad();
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
    private class CancelOrderListener implements AdapterClickListener<LegWorkDto> {

        @Override
        public void OnClick(final LegWorkDto data) {

            // Set anew on every click so that the handler captures this row's data.
            cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The prompt is hidden before the progress dialog opens; CancelCallBack closes
                    // the progress dialog later.
                    cancelDialog.dismiss();
                    dialog.show();
                    cancelLegWork(data.getLegWork().getId());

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

            // The isShowing check skips dismiss when the dialog is already gone.
            if(dialog.isShowing()){
                dialog.dismiss();
            }

            JsonResult jsonResult = JsonResult.format(result);

            // After a cancel, the whole list is reloaded from page 1 so that it shows the server's
            // current orders.
            if(jsonResult.getStatus() == 200){
                legWorkDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getLegWork(page);   //重新刷新获取的数据
                Toast.makeText(getActivity(),"取消成功",Toast.LENGTH_SHORT).show();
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

    /**
     * 提醒用户确认监听器
     */
    private class RequestListener implements AdapterClickListener<LegWorkDto>{

        @Override
        public void OnClick(final LegWorkDto data) {

            // Replaced on each click, like the cancel prompt, so the remind request targets the
            // row tapped last.
            requestDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    requestDialog.dismiss();
                    dialog.show();
                    // Both ids come from the row's nested leg-work object.
                    requestConfirm(data.getLegWork().getCustomerId(),data.getLegWork().getId());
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

            // Hidden first so the progress dialog closes whatever the status is.
            if(dialog.isShowing()){
                dialog.dismiss();
            }

            JsonResult jsonResult = JsonResult.format(result);

            if(jsonResult.getStatus() == 200){
                Toast.makeText(getActivity(),"成功发送请求",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Throwable throwable, boolean b) {

            if(dialog.isShowing()){
                // The progress dialog is also closed on a network failure, so the screen never
                // stays blocked.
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
