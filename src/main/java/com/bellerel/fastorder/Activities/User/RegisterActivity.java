/*
 * Collects a new user's phone number, SMS code, student number, university and password, checks
 * them locally, and posts them to the server to register. xUtils injects the layout's views and
 * routes clicks to one handler, which requests an SMS code, opens the college picker, or submits
 * the form. When a college is picked, onActivityResult fetches that university's student-number
 * lengths into codeNums, which isValid later checks against. A touch listener on the password
 * field toggles visibility when the right-hand eye icon is tapped. The code button is released in
 * onDestroy.
 */
package com.bellerel.fastorder.Activities.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.Home.CollegeSelectActivity;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Button.QuickTimeButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新用户注册
 */
@ContentView(R.layout.activity_register_test)
public class RegisterActivity extends BaseActivity implements View.OnTouchListener {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.title_divider)
    private View divider;
    /**
     * Started when an SMS code is requested; its onDestroy is called from the activity's
     * onDestroy.
     */
    @ViewInject(R.id.bt_getCode)
    private QuickTimeButton bt_getCode;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.et_schoolNum)
    private EditText et_schoolNum;
    @ViewInject(R.id.tv_university)
    private TextView tv_university;

    /**
     * Non-cancelable progress dialog shown while the register request is pending; RegisterCallBack
     * dismisses it on success and on error.
     */
    private SweetAlertDialog dialog;

    /**
     * Student-number lengths accepted by the chosen university, as Dictionary entries whose
     * dicValue is parsed as an integer; while empty, isValid skips the student-number check.
     */
    private List<Dictionary> codeNums;
    public static final int GET_UNIVERSITY = 103;//选择学校的requestCoed

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler; this must run before initView,
        // which dereferences those fields.
        x.view().inject(this);
        // 被系统回收后重建时，退出并重新启动应用
        if (savedInstanceState != null) {
            // There is no return after the restart is launched, so initView still runs on this
            // instance.
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    /**
     * 方便跳转
     *
     * @param context
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        tv_title.setText("新用户注册");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        divider.setBackgroundColor(ResourceManagerUtil.getColor(R.color.split));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));
        // A text class with password variation, so input starts hidden.
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//允许输入密码
        // onTouch always returns false, so the field still gets its normal focus and cursor
        // handling after the icon check.
        et_pwd.setOnTouchListener(this);//设置是否显示密码

        Drawable leftDrawable = ResourceManagerUtil.getDrawable(R.drawable.pwd);
        // setCompoundDrawables draws each drawable within its own bounds, so the bounds are set to
        // the minimum size first, otherwise the icons would have no area to draw in.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        Drawable rightDrawable = ResourceManagerUtil.getDrawable(R.drawable.eye);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        et_pwd.setCompoundDrawables(leftDrawable, null, rightDrawable, null);//加图标
        // Starts empty, so the student-number check is skipped until a university is picked and
        // its lengths arrive.
        codeNums = new ArrayList<>();
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
    }

    /**
     * 函数注解的是View的点击
     */
    @Event(value = {R.id.rl_select_college, R.id.bt_getCode, R.id.bt_register, R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_getCode:
                // The phone must pass isPhoneValid before the button starts or any request is
                // sent.
                if (!isPhoneValid()) {
                    return;
                }
                // The button is started before the post, and TempCallBack ignores every outcome,
                // so it runs whether or not the SMS request succeeds.
                bt_getCode.start();
                Map<String, String> params = new HashMap<>();
                params.put("to", et_phone.getText().toString().trim());
                HttpUtil.getInstance().post("/sms/phone", params, new TempCallBack());
                break;
            case R.id.rl_select_college:
                // 选择大学,跳转到选择大学的页面
                CollegeSelectActivity.actionStart(RegisterActivity.this, "", GET_UNIVERSITY);
                break;
            case R.id.bt_register:
                // isEmpty returns true only when every field is filled, so false here means a
                // field is blank and a toast has already been shown.
                if (!isEmpty()) {
                    return;
                }
                if (!isValid()) {
                    return;
                }
                Map<String, String> registerParams = new HashMap<>();
                registerParams.put("phone", et_phone.getText().toString().trim());
                registerParams.put("verify", et_code.getText().toString().trim());
                registerParams.put("schoolnum", et_schoolNum.getText().toString().trim());
                registerParams.put("university", tv_university.getText().toString());
                // The password is sent untrimmed, matching the untrimmed length check in isValid.
                registerParams.put("password", et_pwd.getText().toString());
                HttpUtil.getInstance().post("/customer/register", registerParams, new RegisterCallBack());
                // The dialog stays up until RegisterCallBack reports success or error.
                dialog.show();
                break;
        }
    }

    /**
     * 检查手机格式是否正确
     *
     * @return
     */
    private boolean isPhoneValid() {
        String phone = et_phone.getText().toString().trim();

        if (StringUtils.isBlank(phone)) {
            Toast.makeText(getApplicationContext(), "手机号码不能为空哦！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // matches() needs the whole string to fit: 11 digits, starting with 1 and then 3, 5, 7 or
        // 8. For example 13812345678 passes, 14612345678 fails on the second digit, and the
        // 10-digit 1381234567 fails on length.
        if (!phone.matches("[1][3578]\\d{9}")) {
            Toast.makeText(getApplicationContext(), "手机号码不合法哦亲!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检查是否为空
     *
     * @return
     */
    private boolean isEmpty() {

        // Fields are checked in this order: phone, code, student number, university, password.
        // Only the first blank one gets a toast.
        if (StringUtils.isBlank(et_phone.getText().toString())) {
            Toast.makeText(getApplicationContext(), "手机号码不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(et_code.getText().toString())) {
            Toast.makeText(getApplicationContext(), "验证码不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(et_schoolNum.getText().toString())) {
            Toast.makeText(getApplicationContext(), "学号不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(tv_university.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请先选择大学哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(et_pwd.getText().toString())) {
            Toast.makeText(getApplicationContext(), "您忘记输入密码了哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 检验号码
     *
     * @return
     */
    private boolean isValid() {
        String phone = et_phone.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String schoolNum = et_schoolNum.getText().toString().trim();
        String pwd = et_pwd.getText().toString();

        // The phone pattern is checked again because the register path does not call isPhoneValid.
        if (!phone.matches("[1][3578]\\d{9}")) {
            Toast.makeText(getApplicationContext(), "手机号码不合法哦亲!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The trimmed code must be exactly 6 characters, so "12345" and "1234567" both fail.
        if (code.length() != 6) {
            Toast.makeText(getApplicationContext(), "验证码不合法哦亲！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // At least 6 characters, counting any spaces, since pwd is not trimmed.
        if (pwd.length() < 6) {
            Toast.makeText(getApplicationContext(), "密码太短了哦亲！", Toast.LENGTH_SHORT).show();
            return false;
        }
        //如果新大学，不检测
        if (!codeNums.isEmpty()) {
            for (int i = 0; i < codeNums.size(); i++) {
                if (schoolNum.length() == Integer.valueOf(codeNums.get(i).getDicValue())) {
                    return true;
                }
            }
            Toast.makeText(getApplicationContext(), "亲的大学找不到这样的学号哦！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Requests the accepted student-number lengths for the given university and stores them in
     * codeNums when the reply has status 200. On error, cancellation or any other status, codeNums
     * is left as it was.
     */
    private void getCodeNums(String university) {
        Map<String, String> map = new HashMap<>();
        map.put("university", university);
        HttpUtil.getInstance().get("/app/codenum", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                JsonResult jsonResult = JsonResult.format(result);
                if (jsonResult.getStatus() == 200l) {
                    // The reply's data is serialized back to JSON and parsed as a Dictionary list,
                    // then handed to ListUtil.reconvertList together with the codeNums list that
                    // isValid reads.
                    ListUtil.reconvertList(codeNums, JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Dictionary.class));
                }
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
        });
    }

    /**
     * 获得返回的结果，可以利用此方法取得学校
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_UNIVERSITY) {
            switch (resultCode) {
                // The college picker returns the chosen name in the "school" extra.
                case CollegeSelectActivity.RESULT_OK://选择结果返回成功
                    String university = data.getStringExtra("school");
                    tv_university.setText(university);
                    // The lengths arrive asynchronously, so a registration submitted before the
                    // reply is checked against whatever codeNums holds at that moment.
                    getCodeNums(university);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 发送验证码的返回结果
     */
    private class TempCallBack implements Callback.CommonCallback<String> {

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

    /**
     * 注册的返回结果
     */
    private class RegisterCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            // The dialog is dismissed before the reply is parsed, so it closes on both the success
            // and the failure branch.
            dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200l) {
                Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                //清理存在sharedPreferences里面的值
                SharedPreferencesUtil.clearData();
                // After a successful registration the activity closes, returning to the screen
                // that started it.
                finish();
            } else {
                // On any status other than 200, the server's message is shown and the form stays
                // open for another try.
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // On a network or request failure the dialog is closed and a generic network-error
            // toast is shown.
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 监听密码的事件，点击右侧图标切换密码的显示
     *
     * @param v 该View
     * @param event 动作
     * @return 始终为 false
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the eye icon set in
        // initView.
        Drawable drawableRight = et_pwd.getCompoundDrawables()[2];
        if (drawableRight == null) {
            return false;
        }

        // The icon is checked only when the finger lifts, so each tap gives one toggle.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // A tap counts as on the icon when it falls within the icon's width left of the right
        // padding. For example, with width 600, paddingRight 20 and an icon 48 wide, any x above
        // 532 toggles.
        if(event.getX() > et_pwd.getWidth()-et_pwd.getPaddingRight()-drawableRight.getIntrinsicWidth()){
            // The visible-password variation, with no class bits, and a text class with
            // hidden-password variation. Each tap on the icon flips between the two.
            if(et_pwd.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else{
                et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
        // Returning false leaves the event for the EditText's own handling.
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the code button when the activity is destroyed, after the base class has run
        // its own teardown.
        bt_getCode.onDestroy();
    }
}
