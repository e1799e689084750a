/*
 * Lets the user request a cash-out to an Alipay account, confirmed by a verification code sent to
 * the phone on file. The get-code button first fetches the customer record, then posts that
 * record's phone number to the SMS endpoint. The submit button checks that the account and amount
 * are filled and that the amount is at least 0.1 before posting code, account and amount. A modal
 * progress dialog built in initView covers the submit request, and a successful cash-out reports
 * CASH_SUCCESS to the opener before closing.
 */
package com.bellerel.fastorder.Activities.Mine;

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
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Button.TimeButton;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 申请提现
 */
@ContentView(R.layout.activity_cash)
public class CashActivity extends BaseActivity{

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
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.bt_getCode)
    private TimeButton bt_getCode;//获取验证码按钮

    /**
     * Set only by PhoneCallBack from the customer info response, and null until a code has been
     * requested.
     */
    private Customer customer;
    private SweetAlertDialog dialog;

    /**
     * actionStart passes CASH_REQUEST as the request code, and the opener checks the returned
     * result code against CASH_SUCCESS.
     */
    public static final int CASH_REQUEST = 103;//提现请求码
    public static final int CASH_SUCCESS = 108;//提现成功

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ///如果app 进程杀死，重新启动app
        if(savedInstanceState != null){
            // Same restore handling as the other pages: AppExit, then a relaunch through the
            // launch intent, and initView still runs afterwards.
            AppManager.getAppManager().AppExit();
            Intent i = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(
                    ApplicationUtils.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        initView();
    }
    private void initView(){
        tv_title.setText("提现");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

        // The user cannot cancel this dialog, so it closes only when CashCallBack reaches its
        // success or error path.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

    }

    @Event({R.id.rl_title_back,R.id.bt_getCode,R.id.bt_sure})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_getCode:
                // Nothing is read from the form here. The phone number is looked up on the server
                // first, and the SMS request is chained inside PhoneCallBack.
                HttpUtil.getInstance().get("/customer/info", null, new PhoneCallBack());
                break;
            case R.id.bt_sure:
                // isEmpty runs first and returns true only when account and amount both have text,
                // so isValid never parses an empty amount. All three values are trimmed before
                // sending.
                if(isEmpty() && isValid()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("verify", et_code.getText().toString().trim());
                    params.put("alipayAccount", et_alipay.getText().toString().trim());
                    params.put("amount", et_cash.getText().toString().trim());
                    HttpUtil.getInstance().post("/customer/cash", params, new CashCallBack());
                    // Shown once the post call has been issued; the response callback dismisses
                    // it.
                    dialog.show();
                }
                break;
        }
    }

    private boolean isEmpty(){
        ///支付宝账号
        if(StringUtils.isBlank(et_alipay.getText().toString())){
            Toast.makeText(getApplicationContext(), "支付宝账号不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }

        ///提现金额
        if(StringUtils.isBlank(et_cash.getText().toString())){
            Toast.makeText(getApplicationContext(), "请填写提现金额哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Parses the trimmed amount as a Double. A non-number leaves money at 0.0 after the
     * parse-error toast, so it also fails the minimum check and a second toast follows. For
     * example, "0.05" is rejected, while "0.1" and "20" pass.
     */
    private boolean isValid(){
        Double money = 0.0;
        try {
            money = Double.valueOf(et_cash.getText().toString().trim());
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"金额输入不合法~~(>_<)~~",Toast.LENGTH_SHORT).show();
        }
        if(money < 0.1){
            Toast.makeText(getApplicationContext(), "提现的金额至少要一角钱哦亲！",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The context must be an Activity, because it is cast for startActivityForResult. The result
     * reaches that activity's onActivityResult under CASH_REQUEST.
     */
    public static<T extends Activity> void actionStart(Context context){
        Intent intent = new Intent(context,CashActivity.class);
        ((Activity)context).startActivityForResult(intent,CASH_REQUEST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // TimeButton gets its own onDestroy call after the base teardown.
        bt_getCode.onDestroy();
    }

    /**
     * On status 200, the data part is serialized back to JSON and mapped onto Customer. Its phone
     * then becomes the "to" parameter of the SMS post. Any other status shows the server's
     * message.
     */
    private class PhoneCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus() == 200){
                customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                String phone = customer.getPhone();
                Map<String,String> params = new HashMap<>();
                params.put("to",phone);
                HttpUtil.getInstance().post("/sms/phone", params, new TempCallBack());
            }else{
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    private class CashCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            // Dismissed before parsing, so the dialog closes whatever the status turns out to be.
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus() == 200){
                Toast.makeText(getApplicationContext(),"提现成功",Toast.LENGTH_SHORT).show();
                // setResult comes before finish so the opener receives CASH_SUCCESS. On any other
                // status the page stays open with the form still filled.
                setResult(CASH_SUCCESS);
                finish();
            }else{
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
    /**
     * Receives the SMS post response. None of its methods act on it, so the page shows nothing
     * either way.
     */
    private class TempCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
