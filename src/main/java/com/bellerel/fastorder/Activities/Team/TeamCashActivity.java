/*
 * Collects a payout account and amount for a team and posts them to /team/cash. A tap on the
 * confirm button runs isEmpty and then isValid; each shows its own toast and returns false to stop
 * the send. Only when both pass is the request posted and the blocking progress dialog shown. The
 * callback closes the dialog and, on status 200, sets TEAM_CASH_SUCCESS and finishes, so the
 * screen that started it with TEAM_CASH_REQUEST can reload.
 */
package com.bellerel.fastorder.Activities.Team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_cash)
public class TeamCashActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_alipay)
    private EditText et_alipay;
    @ViewInject(R.id.et_cash)
    private EditText et_cash;

    /**
     * Non-cancelable progress dialog built in initView, shown while the post is in flight and
     * dismissed by the success and error callbacks.
     */
    private SweetAlertDialog dialog;
    /**
     * Team id read from the "team_id" extra, or 0 when the extra is absent.
     */
    private Long teamid;

    /**
     * Request code the caller must pass to startActivityForResult; actionStart does this.
     */
    public static final int TEAM_CASH_REQUEST = 104;
    /**
     * Result code that is set only after the server accepts the withdrawal.
     */
    public static final int TEAM_CASH_SUCCESS = 109;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Recreation from saved state exits through AppExit and relaunches the app in a new task
        // rather than restoring the form.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        tv_title.setText("提现");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));

        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        teamid = getIntent().getLongExtra("team_id", 0L);
    }

    @Event({R.id.rl_title_back, R.id.bt_sure})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_sure:
                // The && short-circuits, so isValid is not reached when a field is blank and only
                // one toast shows.
                if (isEmpty() && isValid()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("teamid", String.valueOf(teamid));
                    // Both values are trimmed before sending, so " 5 " goes out as "5".
                    map.put("account", et_alipay.getText().toString().trim());
                    map.put("amount", et_cash.getText().toString().trim());
                    HttpUtil.getInstance().post("/team/cash", map, new TeamCashCallBack());
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Returns true only when both the account and the amount hold non-blank text, checking the
     * account first.
     */
    private boolean isEmpty() {
        if (StringUtils.isBlank(et_alipay.getText().toString())) {
            Toast.makeText(getApplicationContext(), "支付宝账号不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isBlank(et_cash.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请填写提现金额哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * An amount like "0.05" or "-3" fails the 0.1 minimum, while "0.1" passes. Text that
     * Double.valueOf cannot parse leaves money at 0, so the format toast shows and then the
     * minimum check fails with its own toast.
     */
    private boolean isValid() {
        Double money = 0D;
        try {
            money = Double.valueOf(et_cash.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "金额输入不合法~~(>_<)~~", Toast.LENGTH_SHORT).show();
        }

        if (money < 0.1) {
            Toast.makeText(getApplicationContext(), "提现的金额至少要一角钱哦亲！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    /**
     * The context must be an Activity because the result request is made through it; the caller
     * receives TEAM_CASH_SUCCESS in onActivityResult.
     */
    public static <T extends Activity> void actionStart(Context context, long teamid) {
        Intent intent = new Intent(context, TeamCashActivity.class);
        intent.putExtra("team_id", teamid);
        ((Activity) context).startActivityForResult(intent, TEAM_CASH_REQUEST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private class TeamCashCallBack implements Callback.CommonCallback<String> {


        @Override
        public void onSuccess(String result) {
            dialog.dismiss();

            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                Toast.makeText(getApplicationContext(), "提现成功", Toast.LENGTH_SHORT).show();
                // Sets the result before finish so the caller sees it; a non-200 reply leaves the
                // screen open and shows the server message.
                setResult(TEAM_CASH_SUCCESS);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
