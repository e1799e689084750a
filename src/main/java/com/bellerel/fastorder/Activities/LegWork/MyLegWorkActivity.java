/*
 * Shows the user's own leg-work orders in a paged list with pull-to-refresh, and lets the user
 * confirm an order as done or cancel its posting. getLegWork asks for one page at a time, and
 * LegWorkCallBack appends each reply to the shared legWorkDtos list that the adapter displays.
 * onRefresh and onLoadmore move the page counter. Buttons on a row reach the three listener
 * classes, which reuse one dialog, post the action and, on success, clear the list and reload from
 * page 1. UpdateLegWorkReceiver does the same reset when the update broadcast arrives, for example
 * after a review is posted.
 */
package com.bellerel.fastorder.Activities.LegWork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.LegWork.LegWorkRVAdapter;
import com.bellerel.fastorder.Entity.LegWorkDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_leg_work)
public class MyLegWorkActivity extends BaseActivity implements SpringView.OnFreshListener {

  /**
   * Page size sent with every list request.
   */
  private static final int rows = 10;

  /**
   * The 1-based number of the last page requested. Refresh and every successful action set it back
   * to 1, load-more raises it, and a failed request lowers it again.
   */
  private int page = 1;

  private BroadcastReceiver receiver;

  @ViewInject(R.id.rl_title)
  private RelativeLayout rl_title;

  @ViewInject(R.id.iv_title_back)
  private ImageView iv_title_back;

  @ViewInject(R.id.tv_title)
  private TextView tv_title;

  @ViewInject(R.id.sv_mine_leg_work)
  private SpringView sv_mine_leg_work;

  @ViewInject(R.id.rv_mine_leg_work)
  private RecyclerView rv_mine_leg_work;

  private LegWorkRVAdapter adapter;

  private List<LegWorkDto> legWorkDtos;

  private SweetAlertDialog dialog;

  private SweetAlertDialog confirmDialog;

  private SweetAlertDialog cancelDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    x.view().inject(this);
    // Restored after the process was killed: restart the app from its launcher activity
    if (savedInstanceState != null) {
      AppManager.getAppManager().AppExit();
      Intent intent = ApplicationUtils
          .getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils
              .getContext().getPackageName());
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
    // The receiver is registered here and removed in onDestroy, so it stays active for as long as
    // the activity exists, including when another screen sends the update action.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.bellerel.fastorder.LEG_WORK_UPDATE");
    intentFilter.addCategory("com.bellerel.fastorder");
    receiver = new UpdateLegWorkReceiver();
    registerReceiver(receiver, intentFilter);
    initView();
  }

  private void initView() {
    rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
    tv_title.setText("我的跑腿");
    tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
    iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

    // Every reload clears and refills this same list object and then notifies the adapter, rather
    // than building a new list.
    legWorkDtos = new ArrayList<>();
    adapter = new LegWorkRVAdapter(this, legWorkDtos);
    adapter.setConfirmTeamClickListener(new ConfirmTeamListener());
    adapter.setConfirmTakerClickListener(new ConfirmTakerListener());
    adapter.setCancelTakeClickListener(new CancelTakeListener());
    rv_mine_leg_work.setLayoutManager(new LinearLayoutManager(this));
    rv_mine_leg_work.setAdapter(adapter);
    rv_mine_leg_work.addItemDecoration(new RecycleViewDivider(this,
        LinearLayoutManager.VERTICAL, 20,
        ResourceManagerUtil.getColor(R.color.app_base)));

    // This activity receives the SpringView's onRefresh and onLoadmore calls, and both lead to
    // getLegWork.
    sv_mine_leg_work.setType(SpringView.Type.FOLLOW);
    sv_mine_leg_work.setListener(this);
    sv_mine_leg_work.setHeader(new DefaultHeader(this));
    sv_mine_leg_work.setFooter(new DefaultFooter(this));

    dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
    dialog.setCancelable(false);
    dialog.setTitleText("请稍候...");
    dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

    // The team and taker confirmations share this one dialog. Each tap on a row replaces its
    // confirm listener, so the request sent is always for the row tapped last. The cancel button
    // only closes the dialog.
    confirmDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
    confirmDialog.setCancelable(false);
    confirmDialog.setTitleText("确认订单");
    confirmDialog.setContentText("确认完成跑腿吗亲？");
    confirmDialog.setConfirmText("确认");
    confirmDialog.setCancelText("取消");
    confirmDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        confirmDialog.dismiss();
      }
    });

    // The cancel-posting dialog works the same way: its confirm listener is set on each tap by
    // CancelTakeListener.
    cancelDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
    cancelDialog.setCancelable(false);
    cancelDialog.setTitleText("取消发布");
    cancelDialog.setContentText("确认取消跑腿订单的发布吗？");
    cancelDialog.setConfirmText("确认");
    cancelDialog.setCancelText("取消");
    cancelDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
      @Override
      public void onClick(SweetAlertDialog sweetAlertDialog) {
        cancelDialog.dismiss();
      }
    });
    // The first page loads as soon as the views are set up.
    getLegWork(page);
  }

  /**
   * The parameter hides the field of the same name; callers pass the field after updating it.
   */
  private void getLegWork(int page) {
    Map<String, String> params = new HashMap<>();
    params.put("page", String.valueOf(page));
    params.put("rows", String.valueOf(rows));
    HttpUtil.getInstance().get("/legwork/customer", params, new LegWorkCallBack());
  }

  @Event({R.id.rl_title_back})
  private void getEvent(View v) {
    switch (v.getId()) {
      case R.id.rl_title_back:
        finish();
        break;
    }
  }

  @Override
  public void onRefresh() {
    // The list is emptied, and the adapter told, before the request is sent, so it stays empty
    // until a reply arrives.
    legWorkDtos.clear();
    adapter.notifyDataSetChanged();
    page = 1;
    getLegWork(page);
  }

  @Override
  public void onLoadmore() {
    // For example, if page 2 is loaded, load-more asks for page 3, and a failure puts the counter
    // back to 2 in onError.
    page++;
    getLegWork(page);
  }

  public static void actionStart(Context context) {
    Intent intent = new Intent(context, MyLegWorkActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    unregisterReceiver(receiver);
    super.onDestroy();
  }

  private class LegWorkCallBack implements Callback.CommonCallback<String> {

    @Override
    public void onSuccess(String result) {
      JsonResult jsonResult = JsonResult.format(result);
      // The refresh and load indicators stop before the status check, so they also stop when the
      // server returns an error.
      sv_mine_leg_work.onFinishFreshAndLoad();
      if (jsonResult.getStatus() == 200) {
        // The data payload is written back to JSON text and parsed again as a list of LegWorkDto.
        String legWorkStr = JsonUtils.objectToJson(jsonResult.getData());
        List<LegWorkDto> newLegWorks = JsonUtils.jsonToList(legWorkStr, LegWorkDto.class);
        // An empty reply is taken as the end of the list: a toast is shown and the list stays
        // unchanged.
        if (newLegWorks.isEmpty()) {
          Toast.makeText(MyLegWorkActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
        } else {
          // New items are added after the ones already loaded. Refresh empties the list first, so
          // a reply for page 1 takes the place of the old contents.
          ListUtil.addconvertList(legWorkDtos, newLegWorks);
          adapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      sv_mine_leg_work.onFinishFreshAndLoad();
      // The page was not loaded, so the next load-more asks for it again.
      page--;
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
  }

  /**
   * Handles confirming an order handled by a team. The tapped row's data is captured as final, so
   * the dialog posts that order's id.
   */
  private class ConfirmTeamListener implements AdapterClickListener<LegWorkDto> {

    @Override
    public void OnClick(final LegWorkDto data) {
      confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
          confirmDialog.dismiss();
          dialog.show();
          Map<String, String> params = new HashMap<>();
          params.put("legworkId", String.valueOf(data.getLegWork().getId()));
          HttpUtil.getInstance().post("/legwork/customer/team/confirm", params,
              new ConfirmCallBack());
        }
      });
      confirmDialog.show();
    }
  }

  /**
   * Same flow as the team confirmation, but it posts to the taker endpoint; both use
   * ConfirmCallBack.
   */
  private class ConfirmTakerListener implements AdapterClickListener<LegWorkDto> {

    @Override
    public void OnClick(final LegWorkDto data) {
      confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
          confirmDialog.dismiss();
          dialog.show();
          Map<String, String> params = new HashMap<>();
          params.put("legworkId", String.valueOf(data.getLegWork().getId()));
          HttpUtil.getInstance().post("/legwork/customer/taker/confirm", params,
              new ConfirmCallBack());
        }
      });
      confirmDialog.show();
    }
  }

  /**
   * Asks before cancelling a posted order and then posts its id to the cancel endpoint.
   */
  private class CancelTakeListener implements AdapterClickListener<LegWorkDto> {

    @Override
    public void OnClick(final LegWorkDto data) {
      cancelDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
          cancelDialog.dismiss();
          dialog.show();
          Map<String, String> params = new HashMap<>();
          params.put("legworkId", String.valueOf(data.getLegWork().getId()));
          HttpUtil.getInstance().post("/legwork/customer/take/cancel", params,
              new CancelTakeCallBack());
        }
      });
      cancelDialog.show();
    }
  }

  /**
   * On status 200 the list reloads from page 1 so it shows the cancelled order's new state; any
   * other status shows the server's message.
   */
  private class CancelTakeCallBack implements Callback.CommonCallback<String> {

    @Override
    public void onSuccess(String result) {
      JsonResult jsonResult = JsonResult.format(result);
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      if (jsonResult.getStatus() == 200) {
        legWorkDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getLegWork(page);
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

  /**
   * Shared by the team and taker confirmations, so both show the same toast and reload.
   */
  private class ConfirmCallBack implements Callback.CommonCallback<String> {

    @Override
    public void onSuccess(String result) {
      JsonResult jsonResult = JsonResult.format(result);
      if (dialog.isShowing()) {
        dialog.dismiss();
      }
      // On success the whole list is dropped and page 1 is fetched again, rather than changing one
      // row.
      if (jsonResult.getStatus() == 200) {
        legWorkDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getLegWork(page);
        Toast.makeText(ApplicationUtils.getContext(), "订单已完成", Toast.LENGTH_SHORT).show();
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

  /**
   * The push-notification action and the app's own update action are handled the same way: the
   * loaded pages are discarded and page 1 is fetched again.
   */
  private class UpdateLegWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {
        legWorkDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getLegWork(page);
      } else if (intent.getAction().equals("com.bellerel.fastorder.LEG_WORK_UPDATE")) {
        legWorkDtos.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getLegWork(page);
      }
    }
  }
}
