/*
 * Collects a feedback message and a contact phone, then sends them to the server with the stored
 * user name and the user type. initView styles the title, builds a modal progress dialog and a
 * confirmation dialog, and prefills the phone from encrypted preferences. On submit, both fields
 * must be non-empty and the phone must pass valid before postData sends the request.
 * FeedBackCallBack closes the progress dialog and, on status 200, shows the confirmation dialog,
 * whose button leaves the page.
 */
package com.bellerel.fastorder.Activities.Mine;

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
import com.bellerel.fastorder.Utils.CustomerConstant;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 意见反馈页面
 */
@ContentView(R.layout.activity_feedback)
public class FeedBackAcitivity extends BaseActivity{

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_user_phone)
    private EditText et_user_phone;
    @ViewInject(R.id.et_feedback_content)
    private EditText et_content;

    private SweetAlertDialog dialog;
    /**
     * Shown only after a 200 response, and its confirm button is where this flow finishes the
     * page.
     */
    private SweetAlertDialog feedback_dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ///如果app 进程杀死，重新启动app
        if(savedInstanceState != null){
            // Same restore handling as the other pages: AppExit and a relaunch, with initView
            // still run on this instance.
            AppManager.getAppManager().AppExit();
            Intent i = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(
                    ApplicationUtils.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        initView();
    }
    private void initView(){
        tv_title.setText("意见反馈");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        ///反馈成功对话框
        feedback_dialog = new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
        // Built once and reused. Confirming dismisses this dialog first, then finishes the page.
        feedback_dialog.setTitleText(ResourceManagerUtil.getString(R.string.feedback_title));
        feedback_dialog.setContentText(ResourceManagerUtil.getString(R.string.feedback_content));
        feedback_dialog.setConfirmText("确定");
        feedback_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                feedback_dialog.dismiss();
                finish();//返回上级页面
            }
        });

        // The stored phone is encrypted with SimpleCrypto.localKey. If reading or decrypting
        // throws, the field stays empty and the user has to type a number.
        String phone = "";
        try {
            phone = SimpleCrypto.decrypt(SimpleCrypto.localKey(),SharedPreferencesUtil.getData("user_phone",""));
        }catch (Exception e){
            e.printStackTrace();
        }
        et_user_phone.setText(phone);
    }

    @Event({R.id.rl_title_back,R.id.bt_feedback})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_feedback:
                // isEmpty passes only when both fields have text, and valid then checks the
                // phone's length and pattern. An empty number is therefore caught by isEmpty
                // before valid runs.
                if(isEmpty() && valid()){
                    postData();
                    // Shown after the request is issued; FeedBackCallBack checks isShowing before
                    // dismissing it.
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Returns true only when both the phone and the content are non-empty. The first missing field
     * shows its own toast and ends the check.
     */
    private boolean isEmpty(){

        ///联系电话
        if(StringUtils.isEmpty(et_user_phone.getText().toString())){
            Toast.makeText(getApplicationContext(),"联系电话不要为空哦亲",Toast.LENGTH_SHORT).show();
            return false;
        }

        ///反馈内容
        if(StringUtils.isEmpty(et_content.getText().toString())){
            Toast.makeText(getApplicationContext(),"反馈内容不要为空哦亲",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 验证数据合法性
     */
    private boolean valid(){
        // The phone is trimmed, then must be exactly 11 characters and match 1, then 3 to 9,
        // then nine digits. "13000000000" passes, "12000000000" fails the pattern, and
        // "1300000000" fails the length check.
        String phone = et_user_phone.getText().toString().trim();
        if(phone.length() != 11){
            Toast.makeText(FeedBackAcitivity.this,"请输入11位手机号亲",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!phone.matches("[1][3-9]\\d{9}")){
            Toast.makeText(FeedBackAcitivity.this,"请输入正确的手机号码钱",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The user name is decrypted the same way as the phone, and an empty username is sent if that
     * fails. All four values go to HttpUtil's get, with phone and content trimmed.
     */
    private void postData(){
        String username = "";
        try {
            username = SimpleCrypto.decrypt(SimpleCrypto.localKey(),SharedPreferencesUtil.getData("user_name",""));
        }catch (Exception e){
            e.printStackTrace();
        }
        Map<String,String> params = new HashMap<>();
        params.put("userType",String.valueOf(CustomerConstant.type));
        params.put("username",username);
        params.put("phone",et_user_phone.getText().toString().trim());
        params.put("content",et_content.getText().toString().trim());
        HttpUtil.getInstance().get("/app/feedback", params, new FeedBackCallBack());
    }
    public static void actionStart(Context context){
        Intent intent = new Intent(context,FeedBackAcitivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class FeedBackCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            // The progress dialog is dismissed first, guarded by isShowing. A non-200 status shows
            // the server's message and leaves the form filled for another attempt.
            LogUtil.i("反馈结果："+result);
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus() == 200) {
                feedback_dialog.show();
            }else{
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The same isShowing guard applies on error, and the form stays as typed.
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

}
