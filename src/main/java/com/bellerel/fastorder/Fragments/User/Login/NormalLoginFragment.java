/*
 * Phone-and-password login screen. Tapping login runs the blank checks and then the phone format
 * check, clears stored preferences, and posts the credentials to the login endpoint; LoginCallBack
 * handles the reply. On a 200 status the callback builds a Customer from the response data and
 * registers and then logs in that customer with JMessageClient. It also stores encrypted profile
 * fields and the remember-me cookie value in preferences, sets a university if none is stored, and
 * opens MainActivity. The inflated view is kept in a field so it can be reused, and onDestroyView
 * detaches it from its old parent so that reuse works.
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

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.User.ForgetPwdActivity;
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

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 密码登录
 */
@ContentView(R.layout.fg_normal_login)
public class NormalLoginFragment extends Fragment {

    /**
     * One shared instance comes from getInstance; recycleInstance clears it, and the cached view
     * and dialog go with it.
     */
    private static NormalLoginFragment fragment;
    private View view;
    //控件实例
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    private SweetAlertDialog dialog;

    public static NormalLoginFragment getInstance() {
        if (fragment == null) {
            fragment = new NormalLoginFragment();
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
        // The view is inflated and initialised only once; later calls return the same View, which
        // onDestroyView has already detached so it can join a new container.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    //初始化View
    private void initView() {
        // The dialog is built once together with the view, shown when login starts and dismissed
        // by LoginCallBack.
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
    }

    //事件处理
    @Event({R.id.bt_login, R.id.tv_forget_pwd})
    private void getEvent(View view) {
        switch (view.getId()) {
            //登录
            case R.id.bt_login:
                // isEmpty runs first, so a blank field shows the empty-field toast rather than the
                // 11-digit one; clearData wipes the previous session's stored values before the
                // new login is sent.
                if (isEmpty() && valid()) {
                    SharedPreferencesUtil.clearData();
                    Login();
                    dialog.show();
                }
                break;
            case R.id.tv_forget_pwd:
                // The reset flow opens in its own activity.
                ForgetPwdActivity.actionStart(getActivity());
                break;
            default:
                break;
        }
    }

    //密码登录
    private void Login() {
        Map<String, String> data = new HashMap<>();
        // The phone is trimmed the same way as in valid(), but the password is sent exactly as
        // typed.
        data.put("phone", et_username.getText().toString().trim());
        data.put("password", et_pwd.getText().toString());
        // This asks the server for a remember-me cookie, which the callback later reads through
        // HttpUtil.getRememberMe.
        data.put("rememberMe", "1");
        HttpUtil.getInstance().post("/customer/login", data, new LoginCallBack());
    }

    //输入合法性验证
    private boolean valid() {
        String phone = et_username.getText().toString().trim();
        // Length is checked before the pattern so the user gets the more specific message, for
        // example "1381234" fails here.
        if (phone.length() != 11) {
            Toast.makeText(getActivity(), "请输入11位手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The number must start with 1, then one of 3, 5, 7 or 8, then nine digits: "13812345678"
        // passes and "12812345678" fails.
        if (!phone.matches("[1][3578]\\d{9}")) {
            Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //验证输入是否为空
    private boolean isEmpty() {
        // isBlank rejects a phone made only of spaces, while the password uses isEmpty, so a
        // password of only spaces gets past this check.
        if (StringUtils.isBlank(et_username.getText().toString())) {
            Toast.makeText(getActivity(), "登录手机号不能为空！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isEmpty(et_pwd.getText().toString())) {
            Toast.makeText(getActivity(), "密码不能为空！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //释放页面
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            // The cached view may still be attached to its previous container; removing it here
            // prevents the "child already has a parent" error when onCreateView returns it again.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //密码登录回调
    private class LoginCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i("密码登录结果：" + result);
            // The dialog is closed before the reply is parsed, so it goes away for both successful
            // and failed replies.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult results = JsonResult.format(result);
            if (results.getStatus() == 200) {
                // The data payload is serialised back to JSON and then parsed as a Customer.
                Customer customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(results.getData()), Customer.class);
                HttpCookie cookie = HttpUtil.getRememberMe();


                // The chat account is registered with the customer id and salt, and login runs
                // inside the register callback whatever its response code; both results are
                // ignored.
                JMessageClient.register(String.valueOf(customer.getId()), customer.getSalt(), new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        JMessageClient.login(String.valueOf(customer.getId()), customer.getSalt(), new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {

                            }
                        });
                    }
                });

                Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                LoginTimeUtil.saveLoginTime();

                // Each value is encrypted with the local key before it is stored. If any
                // encryption or the cookie read throws, the remaining puts are skipped and the
                // error is only printed, but login still carries on.
                try {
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

                // university is written only when it is empty, so an existing value survives;
                // otherwise the customer's school is used, or a fixed default name when the server
                // sent none.
                if (StringUtils.isEmpty(SharedPreferencesUtil.getData("university", ""))) {
                    if (StringUtils.isEmpty(customer.getSchool())) {
                        SharedPreferencesUtil.putData("university", "天津工业大学");
                    } else {
                        SharedPreferencesUtil.putData("university", customer.getSchool());
                    }
                }
                // MainActivity starts before this activity finishes, so the user lands on the main
                // screen and cannot go back to login.
                MainActivity.actionStart(getActivity());
                getActivity().finish();
            } else {
                // A non-200 reply shows the server message and keeps the user on this screen.
                Toast.makeText(getActivity(), results.getMsg(), Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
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
