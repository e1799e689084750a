/*
 * Shows a team's past legwork orders in a paged, pull-to-refresh list, and lets the user confirm,
 * cancel or assign each order to a team member. getLegWork sends a list request built from the
 * shared page field, and TeamHistoryLegWorkCallBack writes the result into legWorkDtos, which the
 * adapter displays. The adapter's confirm, cancel and select listeners open a confirmation dialog
 * or a member picker, then post an action whose OptionCallBack reloads page 1 on success. Each
 * action request shows the progress dialog first, and its callback dismisses it; team members are
 * fetched once and kept in members.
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

@ContentView(R.layout.fg_mine_history_leg_work)
public class TeamHistoryLegWorkFragment extends Fragment implements SpringView.OnFreshListener {
    /**
     * Single cached instance handed out by getInstance; it is kept until recycleInstance clears
     * it, so callers share the same fragment object along with its view and page state.
     */
    private static TeamHistoryLegWorkFragment fragment;
    /**
     * Page size sent as rows on every list request.
     */
    private static final int rows = 20;

    /**
     * Inflated root kept across view recreations, so each instance injects and initializes its
     * views only once.
     */
    private View view;

    @ViewInject(R.id.rv_mine_history_leg_work)
    private RecyclerView rv_mine_history_leg_work;
    @ViewInject(R.id.sv_mine_history_leg_work)
    private SpringView sv_mine_history_leg_work;

    private MineTeamLegWorkRVAdapter adapter;
    /**
     * Backing list shared with the adapter; callbacks change it in place and then notify the
     * adapter, so it must not be swapped for a new list.
     */
    private List<LegWorkDto> legWorkDtos;
    /**
     * Member cache; while it is empty, every select tap fetches the members again before the
     * picker opens.
     */
    private List<Customer> members;

    /**
     * Shared progress dialog that cannot be cancelled by the user, so every request that shows it
     * must dismiss it on both the success and the error path.
     */
    private SweetAlertDialog dialog;
    /**
     * Reused dialog whose confirm action is replaced on each tap, so it always acts on the most
     * recently tapped order.
     */
    private SweetAlertDialog cancelDialog;
    private SweetAlertDialog confirmDialog;

    /**
     * One-based page of the latest list request; onRefresh resets it to 1, onLoadmore advances it,
     * and the list callback reads it.
     */
    private int page = 1;

    /**
     * Creates the fragment on the first call and returns that same object on later calls until
     * recycleInstance runs.
     */
    public static TeamHistoryLegWorkFragment getInstance(){
        if (fragment ==null){
            fragment = new TeamHistoryLegWorkFragment();
        }
        return fragment;
    }

    /**
     * Clears the cache so the next getInstance builds a new fragment.
     */
    public static void recycleInstance(){
        if (fragment != null){
            fragment = null;
        }
    }

    /**
     * Android needs a public no-argument constructor to recreate fragments.
     */
    public TeamHistoryLegWorkFragment(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment's view is recreated, the retained view is returned instead of being
        // inflated again; onDestroyView has already detached it from its old parent.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView(){
        legWorkDtos = new ArrayList<>();
        adapter = new MineTeamLegWorkRVAdapter(getActivity(), legWorkDtos);
        // The isTeam extra comes from the host activity's intent and falls back to 0 when absent.
        adapter.setIsTeam(this.getActivity().getIntent().getIntExtra("isTeam", 0));
        adapter.setConfirmListener(new ConfirmListener());
        adapter.setCancelListener(new CancelListener());
        adapter.setSelectListener(new SelectListener());
        rv_mine_history_leg_work.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_mine_history_leg_work.setAdapter(adapter);
        rv_mine_history_leg_work.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 20, ResourceManagerUtil.getColor(R.color.app_base)));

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
        // The cancel button only closes the dialog; CancelListener attaches the real confirm
        // action for each order.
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

        // Because this fragment is the listener, pulling down calls onRefresh and pulling up calls
        // onLoadmore.
        sv_mine_history_leg_work.setType(SpringView.Type.FOLLOW);
        sv_mine_history_leg_work.setListener(this);
        sv_mine_history_leg_work.setHeader(new DefaultHeader(getActivity()));
        sv_mine_history_leg_work.setFooter(new DefaultFooter(getActivity()));

        // The first load of page 1 happens here, once, when the view is first built.
        getLegWork(page);
    }

    /**
     * Handles list responses for both refresh and load-more, using the page field to tell them
     * apart.
     */
    private class TeamHistoryLegWorkCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String s) {
            JsonResult result = JsonResult.format(s);
            // The refresh or load animation is stopped before the status check, so it ends on any
            // response.
            sv_mine_history_leg_work.onFinishFreshAndLoad();
            // A status of 200 counts as success; the data is turned back into JSON and then parsed
            // as a list of LegWorkDto.
            if(result.getStatus().intValue() == 200){
                List<LegWorkDto> items = JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), LegWorkDto.class);
                // Page 1 goes through reconvertList and later pages through addconvertList, both
                // working on the shared list, followed by notifyDataSetChanged.
                if(page == 1){
                    ListUtil.reconvertList(legWorkDtos, items);
                    adapter.notifyDataSetChanged();
                }else{
                    // An empty later page leaves the list untouched and shows a toast instead.
                    if(!items.isEmpty()){
                        ListUtil.addconvertList(legWorkDtos, items);
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(ApplicationUtils.getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                // A failed load-more steps the page back so the next pull asks for the same page
                // again; for example, a failure on page 3 sets page to 2, and the next load-more
                // requests 3 again. A failed refresh leaves page at 1.
                if(page > 1){
                    page--;
                }
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // A network failure ends the animation and steps a load-more's page back; the list
            // keeps what it already showed and no message appears.
            sv_mine_history_leg_work.onFinishFreshAndLoad();
            if(page > 1){
                page--;
            }
        }

        @Override
        public void onCancelled(CancelledException e) {}

        @Override
        public void onFinished() {}
    }

    /**
     * Shared by the confirm, cancel and allot posts.
     */
    private class OptionCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String s) {
            JsonResult result = JsonResult.format(s);
            // The progress dialog is dismissed before the status check, so it closes on any
            // response.
            dialog.dismiss();
            if(result.getStatus().intValue() == 200){
                // After a successful action the list reloads from page 1, so the changed order
                // shows up and load-more starts over from there.
                page = 1;
                getLegWork(page);
                Toast.makeText(ApplicationUtils.getContext(), "操作成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            dialog.dismiss();
            Toast.makeText(ApplicationUtils.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {}

        @Override
        public void onFinished() {}
    }

    private class SelectListener implements AdapterClickListener<LegWorkDto>{

        @Override
        public void OnClick(LegWorkDto dto) {
            // Load the team members first if they have not been fetched yet
            if(members.isEmpty()){
                // The members request shows the progress dialog while it waits, and its callback
                // opens the picker for this order's id.
                getMembers(dto.getLegWork().getId());
                dialog.show();
            }else{
                showMemberPicker(dto.getLegWork().getId());
            }
        }
    }

    private class ConfirmListener implements AdapterClickListener<LegWorkDto>{

        @Override
        public void OnClick(final LegWorkDto data) {
            // The confirm action is replaced on every tap, and the captured final data makes the
            // dialog post the id of the order that was just tapped.
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    confirmDialog.dismiss();
                    dialog.show();
                    Map<String, String> params = new HashMap<>();
                    params.put("legworkId", String.valueOf(data.getLegWork().getId()));
                    // The order id is sent as legworkId, and OptionCallBack handles the reply.
                    HttpUtil.getInstance().post("/legwork/team/confirm", params, new OptionCallBack());
                }
            });
            confirmDialog.show();
        }
    }

    private class CancelListener implements AdapterClickListener<LegWorkDto>{

        @Override
        public void OnClick(final LegWorkDto data) {
            // Same per-tap replacement as in ConfirmListener, so the cancel post targets the
            // tapped order.
            cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    cancelDialog.dismiss();
                    dialog.show();
                    Map<String, String> params = new HashMap<>();
                    params.put("legworkId", String.valueOf(data.getLegWork().getId()));
                    HttpUtil.getInstance().post("/legwork/team/cancel", params, new OptionCallBack());
                }
            });
            cancelDialog.show();
        }
    }

    /**
     * The parameter shadows the field; callers pass the field's current value, and the callback
     * reads the field, not this argument.
     */
    private void getLegWork(int page){
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        // History covers everything up to the end of yesterday
        Date date = DateUtils.endOfDay(DateUtils.dateMinus(DateUtils.now(), DateUnit.DAY, 1));
        params.put("start", "2018-05-01 00:00:00");
        // The end bound uses the same timestamp format as the fixed start bound.
        params.put("end", DateUtils.dateToString(date, "yyyy-MM-dd HH:mm:ss"));
        HttpUtil.getInstance().get("/legwork/team", params, new TeamHistoryLegWorkCallBack());
    }

    private void getMembers(long legworkId){
        Map<String, String> params = new HashMap<>();
        // The team id comes from the host activity's teamId extra, or 0 when that extra is absent.
        params.put("teamid", String.valueOf(this.getActivity().getIntent().getLongExtra("teamId", 0)));
        HttpUtil.getInstance().get("/team/members", params, new MemberCallBack(legworkId));
    }

    /**
     * Carries the legwork id through the asynchronous member fetch, so the picker opens for the
     * order that started it.
     */
    private class MemberCallBack implements Callback.CommonCallback<String>{

        private Long legworkId;

        public MemberCallBack(Long legworkId){
            this.legworkId = legworkId;
        }

        @Override
        public void onSuccess(String s) {
            dialog.dismiss();
            JsonResult result = JsonResult.format(s);
            if(result.getStatus().intValue() == 200){
                List<Customer> items = JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), Customer.class);
                // The fetched members are stored in the cache, so later select taps skip this
                // request while the cache is not empty.
                ListUtil.reconvertList(members, items);
                showMemberPicker(legworkId);
            }else{
                Toast.makeText(ApplicationUtils.getContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            dialog.dismiss();
            Toast.makeText(ApplicationUtils.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {}

        @Override
        public void onFinished() {}
    }

    /**
     * Builds a new picker over the cached members on each call; its OK button posts the allot
     * request, and its Cancel button only closes it.
     */
    private void showMemberPicker(final long legworkId){
        final NamePicker<Customer> picker = new NamePicker<Customer>(getActivity(), new MemberWheelAdapter(getActivity(), members));
        picker.setData(members);
        picker.showDialog();
        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.cancelDialog();
                dialog.show();
                Map<String, String> params = new HashMap<>();
                params.put("legworkId", String.valueOf(legworkId));
                // The member id is read from picker.getData() when OK is tapped.
                params.put("memberId", String.valueOf(picker.getData().getId()));
                HttpUtil.getInstance().post("/team/legwork/allot", params, new OptionCallBack());
            }
        });
        picker.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.cancelDialog();
            }
        });
    }

    /**
     * Pull-to-refresh always restarts from page 1.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getLegWork(page);
    }

    @Override
    public void onLoadmore() {
        // The page is advanced before the request because the callback reads this field to choose
        // between append and replace. A failed request steps it back.
        page++;
        getLegWork(page);
    }

    /**
     * Detaches the retained view from its old parent, because a view can have only one parent;
     * without this, returning it from onCreateView into a new container would throw.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
