/*
 * Lets the user rate an order's store and post the review. The order id, store id and store name
 * arrive as intent extras set by actionStart. A tap on the submit button checks the text, packs a
 * StoreEvaluateVo as JSON next to the order id, posts it and shows a progress dialog.
 * EvaluateCallBack closes that dialog and, on status 200, shows a success dialog; confirming it
 * sends two update broadcasts and finishes the activity.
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

@ContentView(R.layout.activity_store_evaluate)
public class OrderEvaluateActivity extends BaseActivity {

    /**
     * Progress dialog shown while the review request is in flight; it cannot be cancelled by the
     * user.
     */
    private SweetAlertDialog dialog;
    /**
     * Success dialog; its confirm button is the only path here that sends the update broadcasts.
     */
    private SweetAlertDialog evaluate_dialog;
    /**
     * title区域
     */
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    /**
     * title区域布局----end
     */

    /**评分条*/
    @ViewInject(R.id.rating_evaluate)
    private RatingBar raing_evaluate;

    @ViewInject(R.id.et_evaluate_content)
    private EditText et_content;

    /**
     * 是否匿名
     */
    @ViewInject(R.id.cb_anonymous)
    private CheckBox cb_anonymous;

    @ViewInject(R.id.tv_anonymous_note)
    private TextView tv_anonymous_note;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // When recreated from saved state, AppManager's AppExit is called and the app's launch
        // activity is started in a new task, while initView still runs afterwards.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        /**初始化title区域------start*/
        tv_title.setText("评价订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        /**
         * 初始化title区域------end
         */
        raing_evaluate.setIsIndicator(false);
        // Five stars with a step of 1 keep the rating a whole number, so the later byte cast keeps
        // it exactly (4.0 becomes 4).
        raing_evaluate.setNumStars(5);
        raing_evaluate.setStepSize(1);

        /**评分等待框-initview----start*/
        dialog = new SweetAlertDialog(OrderEvaluateActivity.this,SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍后...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
        /**评分等待框-----end*/

        /**
         * 评分成功对话框
         */
        evaluate_dialog = new SweetAlertDialog(OrderEvaluateActivity.this, SweetAlertDialog.SUCCESS_TYPE);
        evaluate_dialog.setTitleText(ResourceManagerUtil.getString(R.string.evaluate_title));
        evaluate_dialog.setContentText(ResourceManagerUtil.getString(R.string.evaluate_content));
        evaluate_dialog.setConfirmText("确定");
        evaluate_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                evaluate_dialog.dismiss();
                // Two broadcasts with these action strings let other screens refresh their order
                // lists; they are sent only after the user confirms the success dialog.
                sendBroadcast(new Intent("com.bellerel.fastorder.ORDER_UPDATE"));
                sendBroadcast(new Intent("com.bellerel.fastorder.TAKER_ORDER_UPDATE"));
                OrderEvaluateActivity.this.finish();
            }
        });

        // Keeps the checkbox label and the note text in step with the anonymity choice whenever it
        // changes.
        cb_anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    cb_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_1));
                    tv_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_1_note));
                }else{
                    cb_anonymous.setText(ResourceManagerUtil.getString(R.string.anonymous_0));
                    tv_anonymous_note.setText(ResourceManagerUtil.getString(R.string.anonymous_0_note));
                }
            }
        });
    }


    /**
     * Handles both the submit button and the title back area through one switch on the view id.
     */
    @Event(value = {R.id.bt_evaluate, R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.bt_evaluate:
                /**
                 * 评论保存到后台
                 */
                if(!StringUtils.isBlank(et_content.getText().toString())){
                    // A review is built only when StringUtils.isBlank rejects the content;
                    // otherwise a toast is shown and no request is sent.
                    StoreEvaluateVo vo = new StoreEvaluateVo();
                    // The anonymity flag is sent as byte 1 when checked and 0 when not.
                    if(cb_anonymous.isChecked()){
                        vo.setAnonymous((byte) 1);
                    }else{
                        vo.setAnonymous((byte) 0);
                    }
                    vo.setContent(et_content.getText().toString());
                    vo.setLevel((byte) raing_evaluate.getRating());
                    // A missing "storeid" extra falls back to 0.
                    vo.setStoreid(getIntent().getLongExtra("storeid",0));
                    vo.setStorename(getIntent().getStringExtra("storeName"));
                    String jsonvo = JsonUtils.objectToJson(vo);
                    Map<String,String> map = new HashMap<String,String>();
                    // The order id goes as its own form field, while the review travels as one
                    // JSON string under "storeEvaluateVoS".
                    map.put("orderId",getIntent().getStringExtra("orderid"));
                    map.put("storeEvaluateVoS",jsonvo);
                    HttpUtil.getInstance().post("/evaluate/customer/store/add",map,new EvaluateCallBack());

                    // The progress dialog is shown right after the request is queued; each outcome
                    // handled in EvaluateCallBack closes it.
                    dialog.show();

                }else{
                    Toast.makeText(getApplicationContext(),"评价内容不能为空哦亲！！",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rl_title_back:
                this.finish();
                break;
        }
    }

    /**
     * Handles the review response. Status 200 opens the success dialog; any other status only
     * shows the server message and leaves the form as entered, so it can be sent again.
     */
    private class EvaluateCallBack implements Callback.CommonCallback<String>{
        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            if(dialog.isShowing()){dialog.dismiss();}
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus() == 200){
                evaluate_dialog.show();
            }else{
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A network failure closes the progress dialog and shows a generic toast; the form
            // stays filled.
            if(dialog.isShowing()){dialog.dismiss();}
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }


    /**
     * Stores storeid as a Long extra, which is why it is read back with getLongExtra; orderid
     * stays a String.
     */
    public static void actionStart(Context context, String orderid, Long storeid, String storeName){
        Intent intent = new Intent(context,OrderEvaluateActivity.class);
        intent.putExtra("orderid",orderid);
        intent.putExtra("storeid",storeid);
        intent.putExtra("storeName",storeName);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
