/*
 * Lets a customer rate an order in two parts, the store and the team, each with a star rating, a
 * text comment and an anonymity checkbox. actionStart packs the order id, store id, store name and
 * team id into the Intent, and initView configures the widgets and prebuilds a progress dialog and
 * a success dialog. On submit, getEvent checks that both texts are filled, turns each part into
 * JSON and posts both with the order id. EvaluateCallBack hides the progress dialog, and on status
 * 200 shows the success dialog, whose confirm button broadcasts an order-update action and closes
 * the screen.
 */
package com.bellerel.fastorder.Activities.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Entity.Evaluate.StoreEvaluateVo;
import com.bellerel.fastorder.Entity.Evaluate.TeamEvaluateVo;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_taker_order_evaluate)
public class TakerOrderEvaluateActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.rating_store_evaluate)
    private RatingBar rating_store_evaluate;

    @ViewInject(R.id.rating_team_evaluate)
    private RatingBar rating_team_evaluate;

    @ViewInject(R.id.cb_store_anonymous)
    private CheckBox cb_store_anonymous;

    @ViewInject(R.id.cb_team_anonymous)
    private CheckBox cb_team_anonymous;

    @ViewInject(R.id.tv_store_anonymous_note)
    private TextView tv_store_anonymous_note;

    @ViewInject(R.id.tv_team_anonymous_note)
    private TextView tv_team_anonymous_note;

    @ViewInject(R.id.et_store_content)
    private EditText et_store_content;

    @ViewInject(R.id.et_team_content)
    private EditText et_team_content;

    /**
     * Progress dialog shown right after the submit request is issued and dismissed in both
     * onSuccess and onError; it cannot be cancelled by the user.
     */
    private SweetAlertDialog dialog;
    /**
     * Success dialog, shown only when the server answers with status 200.
     */
    private SweetAlertDialog evaluate_dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        // A non-null bundle means the system is recreating this screen; instead of restoring it,
        // every activity is closed and the app's launcher intent is started as a new task.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Runs in both cases, including right after the restart branch above.
        initView();
    }


    private void initView() {
        tv_title.setText("评价订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        //商家评价
        rating_store_evaluate.setIsIndicator(false);
        // Five stars in whole-star steps, so the later (byte) cast of getRating() loses no
        // fraction, e.g. 4.0f becomes 4.
        rating_store_evaluate.setNumStars(5);
        rating_store_evaluate.setStepSize(1.0f);

        //团队评价
        rating_team_evaluate.setIsIndicator(false);
        rating_team_evaluate.setNumStars(5);
        rating_team_evaluate.setStepSize(1.0f);

        // Built once here and reused for every submit, so repeated taps reuse the same dialog
        // instance.
        dialog = new SweetAlertDialog(TakerOrderEvaluateActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍后...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        evaluate_dialog = new SweetAlertDialog(TakerOrderEvaluateActivity.this, SweetAlertDialog.SUCCESS_TYPE);
        evaluate_dialog.setTitleText(ResourceManagerUtil.getString(R.string.evaluate_title));
        evaluate_dialog.setContentText(ResourceManagerUtil.getString(R.string.evaluate_content_all));
        evaluate_dialog.setConfirmText("确定");
        // Dismisses the dialog, then broadcasts the update action so listeners elsewhere can
        // refresh before this screen finishes.
        evaluate_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                evaluate_dialog.dismiss();

                Intent intent = new Intent("com.bellerel.fastorder.TAKER_ORDER_UPDATE");
                sendBroadcast(intent);
                finish();
            }
        });

        //商家评价匿名选择
        cb_store_anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_store_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_1));
                    tv_store_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_1_note));
                } else {
                    cb_store_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_0));
                    tv_store_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_0_note));
                }
            }
        });

        //团队评价匿名选择
        cb_team_anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_team_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_1));
                    tv_team_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_1_note_team));
                } else {
                    cb_team_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_0));
                    tv_team_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_0_note));
                }
            }
        });

    }

    /**
     * xUtils routes clicks on both listed ids to this method, which dispatches on the clicked
     * view's id.
     */
    @Event({R.id.rl_title_back, R.id.bt_evaluate})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_evaluate:
                // Both texts must be non-blank; the inner check reports the store text first, so
                // when both are blank only the store message appears.
                if (StringUtils.isBlank(et_store_content.getText().toString()) || StringUtils.isBlank(et_team_content.getText().toString())) {
                    if (StringUtils.isBlank(et_store_content.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "商家评价内容不能为空哦亲！！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "团队评价内容不能为空哦亲！！", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    //构造商家评价数据
                    StoreEvaluateVo storeEvaluateVo = new StoreEvaluateVo();
                    // The anonymity choice is sent as byte 1 when checked and 0 otherwise.
                    if (cb_store_anonymous.isChecked()) {
                        storeEvaluateVo.setAnonymous((byte) 1);
                    } else {
                        storeEvaluateVo.setAnonymous((byte) 0);
                    }

                    storeEvaluateVo.setContent(et_store_content.getText().toString());
                    storeEvaluateVo.setLevel((byte) rating_store_evaluate.getRating());
                    // Reads the extra put by actionStart; 0 is used when it is absent.
                    storeEvaluateVo.setStoreid(getIntent().getLongExtra("storeId", 0));
                    storeEvaluateVo.setStorename(getIntent().getStringExtra("storeName"));

                    // Each part is sent as a JSON string inside a form parameter rather than as a
                    // nested object.
                    String storeJson = JsonUtils.objectToJson(storeEvaluateVo);


                    //构造团队评价数据
                    TeamEvaluateVo teamEvaluateVo = new TeamEvaluateVo();
                    if (cb_team_anonymous.isChecked()) {
                        teamEvaluateVo.setAnonymous((byte) 1);
                    } else {
                        teamEvaluateVo.setAnonymous((byte) 0);
                    }

                    teamEvaluateVo.setContent(et_team_content.getText().toString());
                    teamEvaluateVo.setLevel((byte) rating_team_evaluate.getRating());
                    teamEvaluateVo.setTeamid(getIntent().getLongExtra("teamId", 0));

                    String teamJson = JsonUtils.objectToJson(teamEvaluateVo);


                    Map<String, String> params = new HashMap<>();
                    // Keys must match what the endpoint expects: the order id as a string plus the
                    // two JSON payloads.
                    params.put("takerOrderId", getIntent().getStringExtra("takerOrderId"));
                    params.put("storeEvaluateVoS", storeJson);
                    params.put("teamEvaluateVoS", teamJson);
                    // The result is handled asynchronously by EvaluateCallBack; the submit button
                    // stays enabled until the progress dialog covers the screen.
                    HttpUtil.getInstance().post("/evaluate/customer/add", params, new EvaluateCallBack());

                    dialog.show();
                }
                break;
        }
    }

    /**
     * The extra keys written here are the ones getEvent reads back, so renaming one side requires
     * renaming the other.
     */
    public static void actionStart(Context context, String takerOrderId, Long storeId, String storeName, long teamId) {
        Intent intent = new Intent(context, TakerOrderEvaluateActivity.class);

        intent.putExtra("takerOrderId", takerOrderId);
        intent.putExtra("storeId", storeId);
        intent.putExtra("storeName", storeName);
        intent.putExtra("teamId", teamId);

        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 评价返回结果回调
     */
    private class EvaluateCallBack implements Callback.CommonCallback<String> {

        /**
         * The progress dialog is dismissed only if it is showing, then the body is parsed; any
         * status other than 200 shows the server's message.
         */
        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {

                evaluate_dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }


}
