/*
 * Shows a paged list of leg-work items fetched from "/legwork/customer/take" for the stored
 * university, and lets the user take one by posting its id to the same path. The list is driven by
 * broadcasts: LEG_REFRESH clears it and reloads page 1, and LEG_LOAD advances the page and appends
 * the next batch. getLegWork runs only from the receiver or after a take completes. The page
 * counter, the list and the adapter are shared state between the receiver and both HTTP callbacks.
 * The receiver is registered in onCreate and must be unregistered in onDestroy.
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
import com.bellerel.fastorder.Adapter.LegWork.LegRVAdapter;
import com.bellerel.fastorder.Entity.LegWorkDto;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates this layout when onCreateView calls x.view().inject.
 */
@ContentView(R.layout.fg_leg)
public class LegFragment extends Fragment {
    /**
     * Injected by x.view().inject, so it is null until the first onCreateView.
     */
    @ViewInject(R.id.rv_leg)
    private RecyclerView rv_leg;
    /**
     * One-based page index. LEG_LOAD raises it, and failed loads step it back, but never below 1.
     */
    private int page = 1;
    /**
     * Page size sent with every list request.
     */
    private static final int rows = 30;
    /**
     * Shared instance handed out by getInstance and cleared by recycleInstance.
     */
    private static LegFragment fragment;

    private List<LegWorkDto> legWorkDtos;
    private LegRVAdapter adapter;
    private View view;
    /**
     * Set only when getInstance creates the instance and may be null, so the callbacks check it
     * before stopping the refresh/load indicator.
     */
    private SpringView sv_my_taker;

    /**
     * Progress dialog shown while a take request is in flight.
     */
    private SweetAlertDialog dialog;

    private SweetAlertDialog authDialog;
    /**
     * Filled from a 402 take response and passed to the student-auth screen when present.
     */
    private Student student;

    private BroadcastReceiver receiver;

    /**
     * Only the first call builds the fragment; a SpringView passed on later calls is ignored until
     * recycleInstance clears the instance.
     */
    public static LegFragment getInstance(SpringView sv_my_taker) {
        if (null == fragment) {
            fragment = new LegFragment();
            fragment.sv_my_taker = sv_my_taker;
        }
        return fragment;
    }

    /**
     * Drops the shared reference so the next getInstance builds a new fragment and binds the
     * SpringView it is given.
     */
    public static void recycleInstance(){
        if(null!=fragment){
            fragment=null;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both list actions share one receiver, which tells them apart by action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellerel.fastorder.LEG_REFRESH");
        intentFilter.addAction("com.bellerel.fastorder.LEG_LOAD");
        intentFilter.addCategory("com.bellerel.fastorder");
        receiver = new UpdateLegReceiver();
        // Registered on the host activity, so onDestroy must unregister on that same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused, so initView runs only once per instance and the list,
        // adapter and dialogs survive view recreation.
        if (null == view) {
            view = x.view().inject(LegFragment.this, inflater, container);
            initView();
        }
        return view;
    }

    /**
     * Builds both dialogs and binds the adapter to legWorkDtos, the same list object the callbacks
     * later change in place before notifying.
     */
    private void initView() {
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("接单中...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        authDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
        authDialog.setTitleText("未认证");
        authDialog.setCancelable(false);
        authDialog.setContentText("您需要进行学生认证后才能作为捎客接单哦亲");
        authDialog.setConfirmText("去认证");
        authDialog.setCancelText("取消");
        authDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                authDialog.dismiss();
                // A 402 response without usable data leaves student null, so the auth screen opens
                // without a Student.
                if(null==student){
                    StudentAuthActivity.actionStart(getActivity());
                }else{
                    StudentAuthActivity.actionStart(getActivity(),student);
                }
            }
        });
        authDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                authDialog.dismiss();
            }
        });
        // The adapter keeps this list object, so it is cleared and filled in place and never
        // reassigned.
        legWorkDtos = new ArrayList<>();
        adapter = new LegRVAdapter(getActivity(), legWorkDtos);
        adapter.setTakerListener(new TakeListener());
        rv_leg.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_leg.setAdapter(adapter);
    }

    /**
     * Shows the progress dialog before posting; TakeLegCallBack dismisses it on success or error.
     */
    private class TakeListener implements AdapterClickListener<LegWorkDto> {
        @Override
        public void OnClick(LegWorkDto legWorkDto) {
            dialog.show();
            takeLegWork(legWorkDto.getLegWork().getId());
        }
    }

    /**
     * Example: page 2 sends page=2, rows=30 and the stored university, which defaults to an empty
     * string.
     */
    private void getLegWork() {
        /**
         * deliver paramean
         */
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(rows));
        params.put("university", SharedPreferencesUtil.getData("university",""));
        HttpUtil.getInstance().get("/legwork/customer/take", params, new LegWorkCallBack());
    }

    /**
     * The id goes as the "legworkId" form value, e.g. 15 becomes "15".
     */
    private void takeLegWork(long id) {
        /**
         * deliver paramean
         */
        Map<String, String> params = new HashMap<String, String>();
        params.put("legworkId",id+"");
        HttpUtil.getInstance().post("/legwork/customer/take", params, new TakeLegCallBack());
    }

    /**
     * Detaches the cached view from its old parent so the next onCreateView can return it to a new
     * container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Handles the take response and dismisses the progress dialog in both onSuccess and onError.
     */
    private class TakeLegCallBack implements Callback.CommonCallback<String>{
        @Override
        public void onSuccess(String result) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            // On success the list is cleared and reloaded from page 1, so the taken item
            // disappears from it.
            if (jsonResult.getStatus().intValue() == 200) {
                Toast.makeText(getActivity(), "接单成功，请点击右上选项查看哦亲", Toast.LENGTH_SHORT).show();
                legWorkDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getLegWork();
            }else if(jsonResult.getStatus().intValue()==402){
                student=JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),Student.class);
                authDialog.show();
            }else{
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
                legWorkDtos.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                getLegWork();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A network error only dismisses the dialog and shows a toast; the list is not
            // reloaded.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Handles list responses for both refresh and load, appending results to legWorkDtos.
     */
    private class LegWorkCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // The indicator stops before the status is checked, so it stops for every response.
            if (null != sv_my_taker) {
                sv_my_taker.onFinishFreshAndLoad();
            }
            if (jsonResult.getStatus().intValue() == 200) {
                List<LegWorkDto> dtos = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), LegWorkDto.class);
                if (dtos.isEmpty()) {
                    // An empty page after the first one means the end was reached, so the rows are
                    // kept and only a toast appears.
                    if (page > 1) {
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        // An empty first page clears any rows left over from an earlier load.
                        legWorkDtos.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // New items are added to the shared list rather than replacing it, so earlier
                    // pages stay visible.
                    ListUtil.addconvertList(legWorkDtos, dtos);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Example: a load of page 3 that returns a non-200 status sets page back to 2, so
                // the next LEG_LOAD requests page 3 again.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (null != sv_my_taker) {
                sv_my_taker.onFinishFreshAndLoad();
            }
            // A failed load steps the page back, so the next LEG_LOAD asks for the same page again.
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
     * Turns the two broadcast actions into list requests against the shared page counter.
     */
    private class UpdateLegReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
           // A refresh empties the list at once, resets to page 1 and fetches.
           if(intent.getAction().equals("com.bellerel.fastorder.LEG_REFRESH")){
               legWorkDtos.clear();
               adapter.notifyDataSetChanged();
               page=1;
               getLegWork();
           }else if(intent.getAction().equals("com.bellerel.fastorder.LEG_LOAD")){
               // The page is raised before the request; LegWorkCallBack lowers it again if the
               // load fails.
               page++;
               getLegWork();
           }
        }
    }
}
