/*
 * Shows the announcement for customers. initView styles the title bar white on the main color,
 * fills the two text views with placeholders and asks /app/notify for the notice for the customer
 * user type. The callback replaces the placeholders only when the status is 200 and the parsed
 * Notify is not null. Any other status leaves them in place silently, while a network error shows
 * a toast. As in MineTeamEvaluateActivity and SettingActivity, a restore from saved state closes
 * the app and relaunches it.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Entity.Mine.Notify;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.CustomerConstant;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName NotifyActivity
 * @Description 顾客公告栏
 */
@ContentView(R.layout.activity_notify)
public class NotifyActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.tv_notify_title)
    private TextView tv_notify_title; //公告标题

    @ViewInject(R.id.tv_notify_content)
    private TextView tv_notify_content; //公告内容

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // On recreation the app is exited and relaunched; the current instance still goes on to
        // initView.
        if (savedInstanceState != null) {
            //退出应用
            AppManager.getAppManager().AppExit();
            //调回主界面
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        tv_title.setText("公告");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        // These placeholders stay visible whenever the request fails, returns a non-200 status or
        // yields no notice.
        tv_notify_title.setText("暂无公告");
        tv_notify_content.setText("暂无内容");
        Map<String,String> params = new HashMap<>();
        // The server is told which kind of user is asking via CustomerConstant.type, sent as a
        // string.
        params.put("userType", String.valueOf(CustomerConstant.type));
        HttpUtil.getInstance().get("/app/notify", params, new CustomerNoticeCallBack());
    }

    /**
     * 获取顾客公告回调
     */
    private class CustomerNoticeCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            // Non-200 replies are dropped without any message, unlike onError.
            if (jsonResult.getStatus() == 200) {
                Notify notify = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Notify.class);
                // Keeps the placeholders when parsing gives no Notify.
                if (notify != null) {
                    tv_notify_title.setText(notify.getTitle());
                    tv_notify_content.setText(notify.getNotify());
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only transport failures reach here; the placeholders remain.
            Toast.makeText(getApplicationContext(), "网络异常,请检查", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * @Description 注解的控件事件
     */
    @Event({R.id.rl_title_back})
    private void getEvent(View view) {
        // Only the title back button is wired; it finishes the screen.
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, NotifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
