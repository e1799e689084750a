/*
 * Main screen hosting a tabbed ViewPager of five fragments. onCreate injects views; if the
 * activity is being recreated from saved state, it closes every tracked activity and restarts the
 * app's launch intent. initView wires the pager to the tab strip, warns when app notifications are
 * disabled, and fetches a server notice to show in a dialog. Pressing back twice within two
 * seconds sends a logout request and exits the app. onDestroy releases the cached fragment
 * instances.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.bellerel.fastorder.Adapter.Home.MainFragmentAdapter;
import com.bellerel.fastorder.CallBack.CommonTempCallBack;
import com.bellerel.fastorder.Entity.Mine.Notify;
import com.bellerel.fastorder.Fragments.Main.ChatMessageFragment;
import com.bellerel.fastorder.Fragments.Main.HomeFragment;
import com.bellerel.fastorder.Fragments.Main.MainOrderFragment;
import com.bellerel.fastorder.Fragments.Main.MineFragment;
import com.bellerel.fastorder.Fragments.Main.MyTakerFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.CustomerConstant;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.NotificationsUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.pager_main)
    private ViewPager pager_main;

    @ViewInject(R.id.tabs_main)
    private AdvancedPagerSlidingTabStrip tabs_main;

    public final static int fg_count = 5;
    public final static int GET_UNIVERSITY = 101;
    /**
     * Shared drawable bounds taken from the home_0 image's minimum width and height.
     */
    public final static Rect rect;
    private SweetAlertDialog dialog;

    static {
        // Evaluated once, when the class is first loaded and before any instance exists, so
        // ResourceManagerUtil must already be able to return drawables at that point.
        rect = new Rect(0, 0,
                ResourceManagerUtil.getDrawable(R.drawable.home_0).getMinimumWidth(),
                ResourceManagerUtil.getDrawable(R.drawable.home_0).getMinimumHeight());
        //如果Rect不设置大小，Drawable则会没有图像。
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A non-null bundle means Android is recreating this activity, so the whole activity stack
        // is cleared and the app restarted from its launcher entry; initView still runs for this
        // instance.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        pager_main.setAdapter(new MainFragmentAdapter(getSupportFragmentManager()));
        tabs_main.setViewPager(pager_main);
        // Built once per activity but shown only when notifications are disabled; confirm opens
        // this app's system details page through a package: URI, and cancel just dismisses it.
        dialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("");
        dialog.setContentText("未获取到应用通知栏权限，亲可能无法接收到一些重要的信息，点击确定设置");
        dialog.setConfirmText("");
        dialog.setCancelText("");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
                Uri packageURI = Uri.parse("package:" + ApplicationUtils.getContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });

        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
            }
        });
        if (!NotificationsUtils.isNotificationEnabled(MainActivity.this)) {
            dialog.show();
        }

        Map<String, String> params = new HashMap<>();
        // The notice request is filtered by the current user type from CustomerConstant.
        params.put("userType", String.valueOf(CustomerConstant.type));
        HttpUtil.getInstance().get("/app/notify", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A dialog appears only for status 200 with non-null data; the data is serialized
                // back to JSON and mapped to Notify because getData returns an untyped object.
                JsonResult result = JsonResult.format(response);
                if (result.getStatus() == 200) {
                    if (result.getData() != null) {
                        String json = JsonUtils.objectToJson(result.getData());
                        Notify notify = JsonUtils.jsonToPojo(json, Notify.class);

                        SweetAlertDialog notifyDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.NORMAL_TYPE);
                        notifyDialog.setTitleText("");
                        // An empty notice leaves the dialog with no content text, but it is still
                        // shown.
                        if (!StringUtils.isEmpty(notify.getNotify())) {
                            notifyDialog.setContentText(notify.getNotify());
                        }
                        notifyDialog.setConfirmText("");

                        notifyDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                notifyDialog.dismiss();
                            }
                        });
                        notifyDialog.show();
                    }
                }
            }

            // Errors, cancellation and completion are all ignored, so nothing is shown when the
            // request fails.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Shows the total unread count as a badge on tab index 2, capped as text: 5 shows "5", 150
     * shows "99+", and 0 hides the badge.
     */
    public void setUnReadMsgCount() {
        if (JMessageClient.getAllUnReadMsgCount() > 0) {
            String strCount = JMessageClient.getAllUnReadMsgCount() <= 99 ? String.valueOf(JMessageClient.getAllUnReadMsgCount()) : "99+";
            tabs_main.showDot(2, strCount);
        } else {
            tabs_main.hideDot(2);
        }
    }

    /**
     * Returns the installed versionName; if the lookup throws, it prints the stack trace and falls
     * back to the version_not_found string.
     */
    public String getVersion() {

        try {

            PackageManager manager = this.getPackageManager();

            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

            return info.versionName;

        } catch (Exception e) {

            e.printStackTrace();

            return this.getString(R.string.version_not_found);

        }

    }

    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // A second press within 2000 ms exits: a press at t followed by one at t+1500 exits,
            // while one at t+2500 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The logout request is fired without waiting for its result before all activities
                // are finished.
                HttpUtil.getInstance().get("/customer/logout", null, new CommonTempCallBack());
                AppManager.getAppManager().AppExit();
            }
            // Returning true consumes the back key, so the default finish never runs for this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Releases the singleton instances of all five tab fragments before the superclass removes
     * this activity from AppManager.
     */
    @Override
    protected void onDestroy() {
        HomeFragment.recycleInstance();
        MainOrderFragment.recycleInstance();
        ChatMessageFragment.recycleInstance();
        MyTakerFragment.recycleInstance();
        MineFragment.recycleInstance();
        super.onDestroy();
    }
}
