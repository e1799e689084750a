/*
 * Phone-and-SMS-code login screen. The get-code button validates the phone, starts the
 * QuickTimeButton countdown and posts the number to the SMS endpoint, whose reply is only logged.
 * The login button checks for blank fields, clears stored preferences and posts the phone and code
 * to the quick-login endpoint. QuickLoginCallBack ignores replies once the fragment has no
 * activity. On a 200 status it sets a JPush alias from the customer id, stores encrypted profile
 * fields and the remember-me cookie value, fills in a university if none is stored and opens
 * MainActivity. The view is kept across onCreateView calls and detached in onDestroyView.
 */
package com.bellerel.fastorder.Fragments.User.Login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.LoginTimeUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Button.QuickTimeButton;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 验证码登录
 */
@ContentView(R.layout.fg_quick_login)
public class QuickLoginFragment extends Fragment {
    /**
     * One shared instance is returned by getInstance; recycleInstance clears it so the next call
     * creates a fresh fragment.
     */
    private static QuickLoginFragment fragment;

    private View view;
    @ViewInject(R.id.bt_getCode)
    private QuickTimeButton bt_getCode;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    private SweetAlertDialog dialog;

    public static QuickLoginFragment getInstance() {
        if (fragment == null) {
            fragment = new QuickLoginFragment();
        }
        return fragment;
    }

    public static void recycleInstance() {
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initView run only on the first call; later calls return the cached view,
        // which onDestroyView has detached from its old parent.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    //初始化View
    private void initView() {
        // The dialog is created once with the view, shown when login starts and dismissed by
        // QuickLoginCallBack.
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
    }

    //事件处理
    @Event({R.id.bt_login, R.id.bt_getCode})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                // Only the blank checks guard login; the phone format rules in valid() apply to
                // requesting a code, not to logging in.
                if (isEmpty()) {
                    SharedPreferencesUtil.clearData();
                    QucikLogin();
                    dialog.show();
                }
                break;
            case R.id.bt_getCode:
                if (valid()) {
                    // The countdown starts before the request is sent, and TempCallBack does
                    // nothing on failure.
                    bt_getCode.start();
                    Map<String, String> data = new HashMap<>();
                    // The SMS endpoint expects the number under the key "to", trimmed as in
                    // valid().
                    data.put("to", et_phone.getText().toString().trim());
                    HttpUtil.getInstance().post("/sms/phone", data, new TempCallBack());
                }
                break;
        }
    }

    //短信验证码登录
    private void QucikLogin() {
        Map<String, String> data = new HashMap<>();
        data.put("phone", et_phone.getText().toString().trim());
        // The code is sent untrimmed, and rememberMe=1 asks for the cookie later read by
        // HttpUtil.getRememberMe.
        data.put("verify", et_code.getText().toString());
        data.put("rememberMe", "1");
        HttpUtil.getInstance().post("/customer/quicklogin", data, new QuickLoginCallBack());
    }

    //输入合法性验证
    private boolean valid() {
        String phone = et_phone.getText().toString().trim();
        // Checks run blank, then length, then pattern, so the toast names the first rule that is
        // broken, for example " 1381234567 " trims to 10 digits and fails on length.
        if (StringUtils.isBlank(phone)) {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (phone.length() != 11) {
            Toast.makeText(getActivity(), "请输入11位手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The number must start with 1, then 3, 5, 7 or 8, then nine digits: "15912345678" passes
        // and "16912345678" fails.
        if (!phone.matches("[1][3578]\\d{9}")) {
            Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //验证输入是否为空
    private boolean isEmpty() {
        // A phone of only spaces counts as blank, but the code uses isEmpty, so a code of spaces
        // passes and is sent as typed.
        if (StringUtils.isBlank(et_phone.getText().toString())) {
            Toast.makeText(getActivity(), "手机号不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(et_code.getText().toString())) {
            Toast.makeText(getActivity(), "验证码不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //生命周期结束时释放空间
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            // The cached view must leave its old parent before onCreateView hands it to a new
            // container, otherwise adding it again throws.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // QuickTimeButton's onDestroy is called when the fragment is destroyed, not when only its
        // view is torn down.
        bt_getCode.onDestroy();
    }

    //发送验证码回调
    private class TempCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            // Only the raw reply is logged; server errors and network failures are never shown to
            // the user.
            LogUtil.i(result);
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

    private class QuickLoginCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i("快速登录结果：" + result);
            // A reply that arrives after the user has left the screen is dropped.
            if (getActivity() == null) {
                return;
            }
            // Once the activity check has passed, the dialog is closed for every reply before the
            // status is examined.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The reply is parsed once into a status, a message and a data payload, and the
            // branches below use those.
            final JsonResult results = JsonResult.format(result);
            if (results.getStatus() == 200) {
                Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                // The data payload is serialised back to JSON and parsed as a Customer, whose id,
                // salt-free profile fields and school drive the steps below.
                Customer customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(results.getData()), Customer.class);

                HttpCookie cookie = HttpUtil.getRememberMe();

                //给用户设置别名
                JPushInterface.setAlias(getActivity().getApplicationContext(), String.valueOf(customer.getId()), new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // isAlias is set to "1" when JPush reports code 0 and to "0" otherwise, so
                        // it records the result of the latest attempt.
                        if(code==0){
                            LogUtil.i("别名设置成功");
                            SharedPreferencesUtil.putData("isAlias", "1");
                        }else{
                            LogUtil.i("别名设置失败");
                            SharedPreferencesUtil.putData("isAlias", "0");
                        }
                    }
                });

                // Login time is saved before the profile is stored, the same order as in the
                // password login.
                LoginTimeUtil.saveLoginTime();

                //保存用户基本信息
                try {
                    // Each value is encrypted with the local key before storage; an exception
                    // skips the remaining puts and is only printed, and login still continues.
                    SharedPreferencesUtil.putData("user_name", SimpleCrypto.encrypt(SimpleCrypto.localKey(), customer.getUsername()));
                    SharedPreferencesUtil.putData("user_phone", SimpleCrypto.encrypt(SimpleCrypto.localKey(), customer.getPhone()));
                    SharedPreferencesUtil.putData("rememberMe", SimpleCrypto.encrypt(SimpleCrypto.localKey(), cookie.getValue()));
                    SharedPreferencesUtil.putData("user_logoUrl", SimpleCrypto.encrypt(SimpleCrypto.localKey(), customer.getLogoUrl()));
                    SharedPreferencesUtil.putData("user_code", SimpleCrypto.encrypt(SimpleCrypto.localKey(), customer.getCode()));
                    SharedPreferencesUtil.putData("user_school", SimpleCrypto.encrypt(SimpleCrypto.localKey(), customer.getSchool()));
                    SharedPreferencesUtil.putData("user_id", SimpleCrypto.encrypt(SimpleCrypto.localKey(), String.valueOf(customer.getId())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // university is filled only when empty, using the customer's school or a fixed
                // default name when the server sent none.
                if (StringUtils.isEmpty(SharedPreferencesUtil.getData("university", ""))) {
                    if (StringUtils.isEmpty(customer.getSchool())) {
                        SharedPreferencesUtil.putData("university", "天津工业大学");
                    } else {
                        SharedPreferencesUtil.putData("university", customer.getSchool());
                    }
                }
                // MainActivity starts and this activity finishes, so back navigation does not
                // return to the login screen.
                MainActivity.actionStart(getActivity());
                getActivity().finish();
            } else {
                // A non-200 reply only shows the server message, because the dialog is already
                // closed and the user stays here to retry.
                Toast.makeText(getActivity(), results.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // This is the same activity check as in onSuccess, so a failure that arrives after the
            // user has left does not touch the detached fragment.
            if (getActivity() == null) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Every request failure is reported with the same timeout toast.
            Toast.makeText(getActivity(), "网络请求超时", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
