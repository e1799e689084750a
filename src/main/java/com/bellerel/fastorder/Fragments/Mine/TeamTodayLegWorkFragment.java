/*
 * Lists the team's leg-work orders for the current day in a pull-to-refresh list, and lets the
 * user confirm or cancel an order or assign it to a team member. Each load goes through
 * getLegWork, and TeamTodayLegWorkCallBack uses the shared page field to decide whether to replace
 * or append the rows in legWorkDtos. The adapter sends row taps to three listeners: confirm and
 * cancel each ask through a dialog and then post, while select loads the member list once into
 * members and opens a picker that posts the assignment. A successful post through OptionCallBack
 * reloads page 1.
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
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Adapter.LegWork.MemberWheelAdapter;
import com.bellerel.fastorder.Adapter.LegWork.MineTeamLegWorkRVAdapter;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.Entity.LegWorkDto;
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

@ContentView(R.layout.fg_mine_today_leg_work)
public class TeamTodayLegWorkFragment extends Fragment implements SpringView.OnFreshListener {
    /**
     * Single shared instance: getInstance keeps returning the same fragment until recycleInstance
     * clears this field.
     */
    private static TeamTodayLegWorkFragment fragment = null;
    private View                            view;
    /**
     * Page size, sent as the "rows" parameter on every list request.
     */
    private static final int                rows = 20;
    /**
     * Page numbers start at 1. The callback reads this field, not the page it asked for, so its
     * value at reply time decides whether rows are replaced or appended.
     */
    private int                             page = 1;

    @ViewInject(R.id.rv_mine_today_leg_work)
    private RecyclerView                              rv_mine_today_leg_work;
    @ViewInject(R.id.sv_mine_today_leg_work)
    private SpringView                                sv_mine_today_leg_work;

    private MineTeamLegWorkRVAdapter                  adapter;

    /**
     * Backing list given to the adapter. It is created once in initView and then changed only
     * through ListUtil calls, each followed by notifyDataSetChanged, so the adapter keeps the same
     * reference.
     */
    private List<LegWorkDto>                          legWorkDtos;

    /**
     * Members are cached after the first successful fetch. SelectListener fetches them again only
     * while this list is empty.
     */
    private List<Customer>                            members;

    /**
     * Progress dialog shared by the member fetch and all three posts. Each callback dismisses it
     * on both success and error.
     */
    private SweetAlertDialog                          dialog;
    private SweetAlertDialog                          cancelDialog;
    private SweetAlertDialog                          confirmDialog;

    public static TeamTodayLegWorkFragment getInstance() {
        if (fragment == null)
            fragment = new TeamTodayLegWorkFragment();
        return fragment;
    }

    public static void recycleInstance() {
        if (fragment != null)
            fragment = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so initView and the first load run
        // only once per fragment instance. onDestroyView detaches the view so it can be attached
        // to a new container.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {
        legWorkDtos = new ArrayList();
        adapter = new MineTeamLegWorkRVAdapter(getActivity(), legWorkDtos);
        // Reads the row mode from the host activity's intent, using 0 when the extra is absent.
        adapter.setIsTeam(getActivity().getIntent().getIntExtra("isTeam", 0));
        adapter.setConfirmListener(new ConfirmListener());
        adapter.setCancelListener(new CancelListener());
        adapter.setSelectListener(new SelectListener());

        rv_mine_today_leg_work.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_mine_today_leg_work.setAdapter(adapter);
        rv_mine_today_leg_work.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 20, ResourceManagerUtil.getColor(R.color.app_base)));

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
        // The cancel button only closes the dialog. CancelListener sets the confirm action again
        // on each row tap.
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

        sv_mine_today_leg_work.setType(SpringView.Type.FOLLOW);
        sv_mine_today_leg_work.setListener(this);
        sv_mine_today_leg_work.setHeader(new DefaultHeader(getActivity()));
        sv_mine_today_leg_work.setFooter(new DefaultFooter(getActivity()));

        // First load. page is still 1 here, so the callback replaces the rows.
        getLegWork(page);
    }

    private void getLegWork(int page) {
        Map<String, String> parmas = new HashMap();
        parmas.put("page", String.valueOf(page));
        parmas.put("rows", String.valueOf(rows));
        // The start and end of today limit the list to the current day's orders.
        parmas.put("start", DateUtils.dateToString(DateUtils.startOfDay(), "yyyy-MM-dd HH:mm:ss"));
        parmas.put("end", DateUtils.dateToString(DateUtils.endOfDay(), "yyyy-MM-dd HH:mm:ss"));

        HttpUtil.getInstance().get("/legwork/team", parmas, new TeamTodayLegWorkCallBack());
    }

    private void getMembers(long legworkId) {
        Map<String, String> parmas = new HashMap<>();
        // Only the team id, taken from the intent with 0 as the default, is sent. The leg-work id
        // is held in MemberCallBack so the picker can use it.
        parmas.put("teamid", String.valueOf(getActivity().getIntent().getLongExtra("teamId", 0)));

        HttpUtil.getInstance().get("/team/members", parmas, new MemberCallBack(legworkId));
    }

    private void showMemberPicker(final long legworkId) {
        // The picker is built over the cached members list. On OK, getData returns the chosen
        // Customer, whose id is posted as memberId.
        final NamePicker<Customer> picker = new NamePicker(getActivity(), new MemberWheelAdapter(getActivity(), members));
        picker.setData(members);
        picker.showDialog();

        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker closes before the progress dialog opens, so only one of the two is on
                // screen at a time.
                picker.cancelDialog();

                dialog.show();

                Map<String, String> parmas = new HashMap<>();
                parmas.put("legworkId", String.valueOf(legworkId));
                parmas.put("memberId", String.valueOf(picker.getData().getId()));

                HttpUtil.getInstance().post("/team/legwork/allot", parmas, new OptionCallBack());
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
    public void onRefresh() {
        // Resetting to 1 makes the callback replace the list instead of appending to it.
        page = 1;
        getLegWork(page);
    }

    @Override
    public void onLoadmore() {
        // The page is advanced before the request, so the callback sees a page above 1 and
        // appends. A failed request steps it back, so the next pull asks for the same page.
        page++;
        getLegWork(page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            // The cached view is removed from its old parent, because a view that still has a
            // parent cannot be added again in the next onCreateView.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class TeamTodayLegWorkCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // The refresh or load indicator stops before the status check, so it stops on a server
            // error as well as on success.
            sv_mine_today_leg_work.onFinishFreshAndLoad();
            if (jsonResult.getStatus() == 200) {
                List<LegWorkDto> items = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), LegWorkDto.class);
                // Page 1 always replaces the list, even with an empty result, which clears rows
                // left from an earlier day or state.
                if (page == 1) {
                    ListUtil.reconvertList(legWorkDtos, items);
                    adapter.notifyDataSetChanged();
                } else if (!items.isEmpty()) {
                    ListUtil.addconvertList(legWorkDtos, items);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ApplicationUtils.getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                }
            } else {
                // For example, if a request for page 2 gets a non-200 reply, page drops back to 1
                // and the next pull asks for page 2 again. Page 1 is never stepped below 1.
                if (page > 1)
                    page--;
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            sv_mine_today_leg_work.onFinishFreshAndLoad();
            // A network failure steps back the same way but shows no message.
            if (page > 1)
                page--;
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    private class MemberCallBack implements Callback.CommonCallback<String> {

        /**
         * Id of the row whose select button was tapped, carried from the tap to the picker.
         */
        private Long legworkId;

        public MemberCallBack (Long legworkId) {
            this.legworkId = legworkId;
        }

        @Override
        public void onSuccess(String s) {
            // Closes the progress dialog that SelectListener opened right after sending the
            // request.
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(s);
            if (jsonResult.getStatus() == 200) {
                List<Customer> items = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                // The cache is filled before the picker opens, because the picker reads this same
                // list.
                ListUtil.reconvertList(members, items);
                showMemberPicker(legworkId);
            } else {
                Toast.makeText(ApplicationUtils.getContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            dialog.dismiss();
            Toast.makeText(ApplicationUtils.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    private class SelectListener implements AdapterClickListener<LegWorkDto> {

        @Override
        public void OnClick(LegWorkDto data) {
            // For example, on the first tap members is empty, so the list is fetched and the
            // picker opens from the callback. Later taps reuse the cached list and open the picker
            // at once.
            if (members.isEmpty()) {
                getMembers(data.getLegWork().getId());
                dialog.show();
            } else {
                showMemberPicker(data.getLegWork().getId());
            }
        }
    }

    private class CancelListener implements AdapterClickListener<LegWorkDto> {

        @Override
        public void OnClick(final LegWorkDto data) {
            // The confirm action is replaced on every tap and captures that row's data, so the one
            // shared dialog always posts the id of the row tapped last.
            cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    cancelDialog.dismiss();
                    dialog.show();
                    Map<String, String> parmas = new HashMap<String, String>();
                    parmas.put("legworkId", String.valueOf(data.getLegWork().getId()));

                    HttpUtil.getInstance().post("/legwork/team/cancel", parmas, new OptionCallBack());
                }
            });
            cancelDialog.show();
        }
    }

    private class ConfirmListener implements AdapterClickListener<LegWorkDto> {

        @Override
        public void OnClick(final LegWorkDto data) {

            // Same pattern as cancel: the shared dialog's confirm action is rebound to the tapped
            // row before the dialog is shown.
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    confirmDialog.dismiss();
                    dialog.show();
                    Map<String, String> parmas = new HashMap<String, String>();
                    parmas.put("legworkId", String.valueOf(data.getLegWork().getId()));
                    HttpUtil.getInstance().post("/legwork/team/confirm", parmas, new OptionCallBack());
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Shared by the cancel, confirm and assign posts. Each of them only needs the progress dialog
     * closed, a message shown and, on success, the list reloaded.
     */
    private class OptionCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String s) {
            JsonResult jsonResult = JsonResult.format(s);
            dialog.dismiss();
            if (jsonResult.getStatus() == 200) {
                // Reloads from page 1 so that already loaded pages show the order's new state. Any
                // later pages are dropped until they are pulled again.
                page = 1;
                getLegWork(page);
                Toast.makeText(ApplicationUtils.getContext(), "操作成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            dialog.dismiss();
            Toast.makeText(ApplicationUtils.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }
}
