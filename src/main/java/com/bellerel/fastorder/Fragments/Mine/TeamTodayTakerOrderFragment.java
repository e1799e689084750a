/*
 * Shows the team's taker orders for the current day as a paged, pull-to-refresh list, and lets the
 * user confirm, cancel or allot each order to a team member. Orders are requested from
 * "/takerorder/team" with today's start and end as time0 and time1, and the shared page field
 * tells TeamTodayTakerOrderCallBack whether to replace or append the adapter's list. Confirm and
 * cancel each pass through a reusable confirmation dialog before posting. Allotting opens a member
 * picker and fetches the member list first when the cached list is empty. A successful confirm,
 * cancel or allot reloads page 1 through OptionCallBack.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_mine_today_taker_order)
public class TeamTodayTakerOrderFragment extends Fragment implements AdapterView.OnItemClickListener, SpringView.OnFreshListener {
    private View view;
    /**
     * Shared instance handed out by getInstance; recycleInstance drops it so that the next
     * getInstance call builds a new fragment.
     */
    private static TeamTodayTakerOrderFragment fragment;
    @ViewInject(R.id.rv_mine_today_taker_order)
    private RecyclerView rv_mine_today_taker_order;
    @ViewInject(R.id.sv_mine_today_taker_order)
    private SpringView sv_mine_today_taker_order;
    /**
     * The adapter is built with this list object, and the callbacks fill it in place through
     * ListUtil before notifying the adapter, rather than assigning a new list.
     */
    private List<TakerOrderInfoDto> takerOrderInfoDtos;
    private MineTeamTakerOrderRVAdapter adapter;
    /**
     * Progress dialog shown while a confirm, cancel, allot or member request runs; OptionCallBack
     * and MemberCallBack dismiss it on success and on error.
     */
    private SweetAlertDialog dialog;
    /**
     * Built once in initView; CancelListener replaces its confirm listener on every click, so each
     * showing acts on the order clicked last.
     */
    private SweetAlertDialog cancelDialog;
    /**
     * Built once like cancelDialog; ConfirmListener rebinds its confirm action to the clicked
     * order each time before showing it.
     */
    private SweetAlertDialog confirmDialog;
    /**
     * 1-based index of the page most recently requested, e.g. 1 after a refresh and 2 after the
     * first load-more.
     */
    private int page = 1;
    /**
     * Page size sent as "rows" with every list request.
     */
    private static final int rows = 20;
    /**
     * Cached team members for the allot picker; while it is non-empty, SelectListener reuses it
     * instead of requesting "/team/members" again.
     */
    private List<Customer> members;

    public static TeamTodayTakerOrderFragment getInstance() {
        if (fragment == null) {
            fragment = new TeamTodayTakerOrderFragment();
        }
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

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initView run only when no view is cached; later calls return the same
        // view, so the list, dialogs and page survive view recreation.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {

        takerOrderInfoDtos = new ArrayList<>();
        adapter = new MineTeamTakerOrderRVAdapter(getActivity(), takerOrderInfoDtos);
        // The isTeam flag comes from the host activity's intent and defaults to 0 when the extra
        // is absent.
        adapter.setIsTeam(getActivity().getIntent().getIntExtra("isTeam", 0));
        adapter.setOnItemClickListener(this);
        adapter.setConfirmListener(new ConfirmListener());
        adapter.setCancelListener(new CancelListener());
        adapter.setSelectListener(new SelectListener());
        rv_mine_today_taker_order.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_mine_today_taker_order.setAdapter(adapter);
        rv_mine_today_taker_order.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 20, ResourceManagerUtil.getColor(R.color.app_base)));
        members = new ArrayList<>();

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

        sv_mine_today_taker_order.setType(SpringView.Type.FOLLOW);
        sv_mine_today_taker_order.setListener(this);
        sv_mine_today_taker_order.setHeader(new DefaultHeader(getActivity()));
        sv_mine_today_taker_order.setFooter(new DefaultFooter(getActivity()));

        // The first load uses page, which is still 1 at this point.
        getTakerOrder(page);
    }

    private void getTakerOrder(int page) {
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("rows", String.valueOf(rows));
        // time0 and time1 span the current day, from its start to its end, in "yyyy-MM-dd
        // HH:mm:ss" form.
        param.put("time0", DateUtils.dateToString(DateUtils.startOfDay(), "yyyy-MM-dd HH:mm:ss"));
        param.put("time1", DateUtils.dateToString(DateUtils.endOfDay(), "yyyy-MM-dd HH:mm:ss"));
        HttpUtil.getInstance().get("/takerorder/team", param, new TeamTodayTakerOrderCallBack());
    }

    private void getMembers(long takerOrderId) {
        Map<String, String> param = new HashMap<>();
        // The team id is read from the host activity's intent; 0 is sent when the extra is
        // missing.
        param.put("teamid", String.valueOf(getActivity().getIntent().getLongExtra("teamId", 0L)));
        HttpUtil.getInstance().get("/team/members", param, new MemberCallBack(takerOrderId));
    }

    private void showMemberPicker(final long takerOrderId) {
        // The picker is filled from the cached members list, which MemberCallBack has filled
        // before calling this when it was empty.
        final NamePicker<Customer> picker = new NamePicker<>(getActivity(), new MemberWheelAdapter(getActivity(), members));
        picker.setData(members);
        picker.showDialog();
        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the picker before showing the progress dialog. It then posts the allot
                // request with the selected member's id, and OptionCallBack reloads page 1 once
                // the post succeeds.
                picker.cancelDialog();
                dialog.show();
                Map<String, String> param = new HashMap<>();
                param.put("takerorderId", String.valueOf(takerOrderId));
                param.put("memberId", String.valueOf(picker.getData().getId()));
                HttpUtil.getInstance().post("/team/takerorder/allot", param, new OptionCallBack());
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
        // Resetting to 1 makes the callback replace the list instead of appending to it.
        page = 1;
        getTakerOrder(page);
    }

    @Override
    public void onLoadmore() {
        // The page is advanced before the request. The callback uses this field to choose between
        // appending and replacing, and steps it back when the request fails.
        page++;
        getTakerOrder(page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is removed from its old parent so it can be attached again when
        // onCreateView returns it.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class ConfirmListener implements AdapterClickListener<TakerOrderInfoDto> {

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            // Rebinding here captures the order just clicked; without it the dialog would post the
            // id of an earlier order.
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    confirmDialog.dismiss();
                    dialog.show();
                    Map<String, String> param = new HashMap<>();
                    param.put("orderid", String.valueOf(data.getTakerOrder().getId()));
                    HttpUtil.getInstance().post("/takerorder/team/confirm", param, new OptionCallBack());
                }
            });
            confirmDialog.show();
        }
    }

    private class CancelListener implements AdapterClickListener<TakerOrderInfoDto> {

        @Override
        public void OnClick(final TakerOrderInfoDto data) {
            cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    cancelDialog.dismiss();
                    dialog.show();
                    Map<String, String> param = new HashMap<>();
                    param.put("orderid", String.valueOf(data.getTakerOrder().getId()));
                    HttpUtil.getInstance().post("/takerorder/team/cancel", param, new OptionCallBack());
                }
            });
            cancelDialog.show();
        }
    }

    private class SelectListener implements AdapterClickListener<TakerOrderInfoDto> {

        @Override
        public void OnClick(final TakerOrderInfoDto dto) {
            // With no cached members, the list is fetched first and MemberCallBack opens the
            // picker for this order once it arrives.
            if (members.isEmpty()) {
                getMembers(dto.getTakerOrder().getId());
                dialog.show();
            } else {
                showMemberPicker(dto.getTakerOrder().getId());
            }
        }
    }

    /**
     * Shared by confirm, cancel and allot, since all three only need the dialog dismissed, the
     * first page reloaded on success and a message shown.
     */
    private class OptionCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            dialog.dismiss();
            if (jsonResult.getStatus() == 200) {
                // Success drops any load-more position: page goes back to 1 and the list is
                // replaced by a fresh first page.
                page = 1;
                getTakerOrder(page);
                Toast.makeText(ApplicationUtils.getContext(), "操作成功", Toast.LENGTH_SHORT).show();
            } else {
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

    private class MemberCallBack implements Callback.CommonCallback<String> {
        private Long takerOrderId;

        public MemberCallBack(Long takerOrderId) {
            this.takerOrderId = takerOrderId;
        }

        @Override
        public void onSuccess(String result) {
            // The progress dialog was shown by SelectListener when it started this fetch.
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                List<Customer> customers = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                // The fetched members replace the cache, and the picker then opens for the order
                // id captured when this callback was created.
                ListUtil.reconvertList(members, customers);
                showMemberPicker(takerOrderId);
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

    private class TeamTodayTakerOrderCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // Ends the refresh or load-more animation whether or not the status is 200.
            sv_mine_today_taker_order.onFinishFreshAndLoad();
            if (jsonResult.getStatus() == 200) {
                List<TakerOrderInfoDto> infoDtos = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), TakerOrderInfoDto.class);
                // Page 1 replaces the whole list. A later page is appended only when it has items,
                // and an empty later page just shows a toast.
                if (page == 1) {
                    ListUtil.reconvertList(takerOrderInfoDtos, infoDtos);
                    adapter.notifyDataSetChanged();
                } else {
                    if (!infoDtos.isEmpty()) {
                        ListUtil.addconvertList(takerOrderInfoDtos, infoDtos);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ApplicationUtils.getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Example: a failed request for page 3 sets page back to 2, so the next load-more
                // asks for page 3 again; page 1 never drops below 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A network failure gets the same treatment as a non-200 status, minus the toast: the
            // animation stops and a load-more page is stepped back.
            sv_mine_today_taker_order.onFinishFreshAndLoad();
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
}
