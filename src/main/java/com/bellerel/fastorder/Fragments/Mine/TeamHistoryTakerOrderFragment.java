/*
 * Shows a paged list of a team's taker orders up to the end of yesterday, and lets the user
 * confirm or cancel an order or assign it to a team member. initView builds the adapter, the three
 * dialogs and the pull-to-refresh view, then loads page 1. Refresh and load-more call
 * getTakerOrder, whose callback fills the list shared with the adapter and keeps the page field in
 * step. The adapter's confirm, cancel and select listeners open a dialog or a member picker. Each
 * resulting POST reports through OptionCallBack, which hides the progress dialog and reloads page
 * 1 on success.
 */
package com.bellerel.fastorder.Fragments.Mine;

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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Adapter.LegWork.MemberWheelAdapter;
import com.bellerel.fastorder.Adapter.Mine.MineTeamTakerOrderRVAdapter;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.Entity.Order.TakerOrderInfoDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
import com.bellerel.fastorder.Widget.Fresh.DefaultHeader;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.Picker.NamePicker;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_mine_history_taker_order)
public class TeamHistoryTakerOrderFragment extends Fragment implements AdapterView.OnItemClickListener,
        SpringView.OnFreshListener{

    /**
     * Shared instance handed out by getInstance; it lives until recycleInstance clears it, so
     * every call in between gets the same fragment, with its cached view, list and page.
     */
    private static TeamHistoryTakerOrderFragment fragment;

    @ViewInject(R.id.rv_mine_history_taker_order)
    private RecyclerView rv_mine_history_taker_order;

    @ViewInject(R.id.sv_mine_history_taker_order)
    private SpringView sv_mine_history_taker_order;

    private MineTeamTakerOrderRVAdapter adapter;

    /**
     * Same list instance the adapter was built with; it is only changed in place through ListUtil
     * and never reassigned, so notifyDataSetChanged shows whatever the callback put into it.
     */
    private List<TakerOrderInfoDto> takerOrderInfoDtos;

    private View view;

    /**
     * One-based page of the last list request; after a failed load-more from page 2 to 3, the
     * callback steps it back to 2, so the next load-more asks for 3 again.
     */
    private int page = 1;
    /**
     * Page size, sent as the rows parameter of every list request.
     */
    private static final int rows = 20;

    /**
     * Progress dialog for member, confirm, cancel and allot requests; their callbacks dismiss it.
     * List loads use the spring view's own indicator instead.
     */
    private SweetAlertDialog dialog;
    private SweetAlertDialog cancelDialog;
    private SweetAlertDialog confirmDialog;

    /**
     * Cached team members for the picker; filled by MemberCallBack and reused while it is not
     * empty.
     */
    private List<Customer> members;

    public static TeamHistoryTakerOrderFragment getInstance(){
        if (fragment==null){
            fragment = new TeamHistoryTakerOrderFragment();
        }
        return fragment;
    }

    public static void recycleInstance(){
        if(fragment!=null){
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
        // The view is inflated and initialised only once. Later calls return the cached view,
        // which onDestroyView has detached from its old parent, so the list, dialogs and current
        // page survive the view being recreated.
        if(view==null){
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {
        takerOrderInfoDtos = new ArrayList<>();
        adapter = new MineTeamTakerOrderRVAdapter(getActivity(), takerOrderInfoDtos);
        // The isTeam extra of the hosting activity's intent decides the adapter's mode and is 0
        // when absent.
        adapter.setIsTeam(getActivity().getIntent().getIntExtra("isTeam", 0));
        adapter.setOnItemClickListener(this);
        adapter.setConfirmListener(new ConfirmListener());
        adapter.setCancelListener(new CancelListener());
        adapter.setSelectListener(new SelectListener());
        members = new ArrayList<>();

        rv_mine_history_taker_order.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_mine_history_taker_order.setAdapter(adapter);
        rv_mine_history_taker_order.addItemDecoration(new RecycleViewDivider(getActivity(),
                LinearLayoutManager.VERTICAL, 20, ResourceManagerUtil.getColor(R.color.app_base)));

        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        cancelDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        cancelDialog.setTitleText("取消订单");
        cancelDialog.setContentText("取消订单后团队将无法收到酬金，确认要取消订单吗？");
        cancelDialog.setConfirmText("确定");
        cancelDialog.setCancelText("取消");
        cancelDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                cancelDialog.dismiss();
            }
        });

        confirmDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        confirmDialog.setTitleText("确认订单");
        confirmDialog.setContentText("请保证完成任务后再确认订单，违规的团队将会受到相应处罚");
        confirmDialog.setConfirmText("确定");
        confirmDialog.setCancelText("取消");
        confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                confirmDialog.dismiss();
            }
        });

        //刷新头部尾部的添加
        sv_mine_history_taker_order.setType(SpringView.Type.FOLLOW);
        sv_mine_history_taker_order.setListener(this);
        sv_mine_history_taker_order.setHeader(new DefaultHeader(getActivity()));
        sv_mine_history_taker_order.setFooter(new DefaultFooter(getActivity()));

        // First load; page is still 1 here, so the callback takes the replace branch.
        getTakerOrder(page);
    }

    private void getTakerOrder(int page){
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("rows", String.valueOf(rows));
        // time1 is the end of the day before the current day, so orders from today are not
        // requested; time0 is a fixed start time.
        Date time1 = DateUtils.endOfDay(DateUtils.dateMinus(DateUtils.now(), DateUnit.DAY, 1));
        data.put("time0", "2018-05-01 00:00:00");
        data.put("time1", DateUtils.dateToString(time1, "yyyy-MM-dd HH:mm:ss"));
        HttpUtil.getInstance().get("/takerorder/team", data, new TeamHistoryTakerOrderCallBack());
    }

    private void getMembers(long takerOrderId){
        Map<String, String> data = new HashMap<>();
        // The team id comes from the activity's intent and is sent as 0 when the extra is missing.
        data.put("teamid", String.valueOf(getActivity().getIntent().getLongExtra("teamId", 0)));
        HttpUtil.getInstance().get("/team/members", data, new MemberCallBack(takerOrderId));
    }

    private void showMemberPicker(long takerOrderId){
        // The picker is built over members, so the list must already be filled: MemberCallBack
        // fills it before calling here, and SelectListener calls directly only when it is not
        // empty.
        final NamePicker<Customer> picker = new NamePicker<Customer>(getActivity(), new MemberWheelAdapter(getActivity(), members));
        picker.setData(members);
        picker.showDialog();

        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.cancelDialog();
                dialog.show();
                Map<String, String> data = new HashMap<>();
                data.put("takerorderId", String.valueOf(takerOrderId));
                // getData returns the Customer currently chosen in the picker; its id becomes
                // memberId for the allot request.
                data.put("memberId", String.valueOf(picker.getData().getId()));
                HttpUtil.getInstance().post("/team/takerorder/allot", data, new OptionCallBack());
            }
        });
        picker.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.cancelDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the reply replace the list instead of appending to it.
        page = 1;
        getTakerOrder(page);
    }

    @Override
    public void onLoadmore() {
        // The page counter is raised before the request is sent. An empty reply for that page only
        // shows the "no more" toast; a failed request steps it back.
        getTakerOrder(++page);
    }

    private class TeamHistoryTakerOrderCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // Stopping the refresh or load indicator before the status check ends it for both good
            // and error replies.
            sv_mine_history_taker_order.onFinishFreshAndLoad();
            if(jsonResult.getStatus()==200){
                List<TakerOrderInfoDto> infoDtos = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), TakerOrderInfoDto.class);
                // The branch is chosen from the page field when the reply arrives. Page 1 replaces
                // the shared list's contents; a later page with rows is appended and redrawn.
                if(page==1){
                    ListUtil.reconvertList(takerOrderInfoDtos, infoDtos);
                    adapter.notifyDataSetChanged();
                }else{
                    if(!infoDtos.isEmpty()){
                        ListUtil.addconvertList(takerOrderInfoDtos, infoDtos);
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(ApplicationUtils.getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                // A non-200 status on a load-more undoes the page increment; a failed page 1 stays
                // at 1.
                if(page > 1){
                    page--;
                }
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            sv_mine_history_taker_order.onFinishFreshAndLoad();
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

    private class MemberCallBack implements Callback.CommonCallback<String>{

        /**
         * Order to assign, carried so the picker can be opened for it once the members arrive.
         */
        private Long takerOrderId;

        public MemberCallBack(Long takerOrderId) {
            this.takerOrderId = takerOrderId;
        }

        @Override
        public void onSuccess(String result) {
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                List<Customer> customers = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                // The fetched members are copied into the cached list before the picker reads it.
                ListUtil.reconvertList(members, customers);
                showMemberPicker(takerOrderId);
            }else{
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

    private class OptionCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            dialog.dismiss();
            if(jsonResult.getStatus()==200){
                // After a successful confirm, cancel or allot, the list is reloaded from page 1 so
                // the changed order state is shown.
                page = 1;
                getTakerOrder(page);
                Toast.makeText(ApplicationUtils.getContext(), "操作成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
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

    private class ConfirmListener implements AdapterClickListener<TakerOrderInfoDto>{

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            // The confirm dialog is shared by all rows, so its confirm button handler is replaced
            // on each tap. The request then goes out for the order whose button was tapped last.
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    confirmDialog.dismiss();
                    dialog.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("orderid", String.valueOf(data.getTakerOrder().getId()));
                    HttpUtil.getInstance().post("/takerorder/team/confirm", map, new OptionCallBack());
                }
            });
            confirmDialog.show();
        }
    }

    private class CancelListener implements AdapterClickListener<TakerOrderInfoDto>{

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            // Like the confirm dialog, the shared cancel dialog gets a new handler per tap, bound
            // to the tapped order's id.
            cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    cancelDialog.dismiss();
                    dialog.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("orderid", String.valueOf(data.getTakerOrder().getId()));
                    HttpUtil.getInstance().post("/takerorder/team/cancel", map, new OptionCallBack());
                }
            });
            cancelDialog.show();
        }
    }

    private class SelectListener implements AdapterClickListener<TakerOrderInfoDto>{

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            // With no cached members, the list is fetched first and MemberCallBack opens the
            // picker. The progress dialog is shown now and dismissed by that callback on success,
            // error status or network failure.
            if(members.isEmpty()){
                getMembers(data.getTakerOrder().getId());
                dialog.show();
            }else{
                showMemberPicker(data.getTakerOrder().getId());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view from its old container lets onCreateView return it into a new
        // container. Android throws IllegalStateException when a view that still has a parent is
        // added elsewhere.
        if(view!=null){
            if(view.getParent()!=null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
