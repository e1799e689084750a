/*
 * First step of changing the password: it sends an SMS code to the user's stored phone number and
 * collects the code that the user types back. The stored number is encrypted in SharedPreferences
 * and is decrypted with SimpleCrypto's local key before it is posted to "/sms/phone". The fragment
 * is its own callback for that request. A code that passes valid() is handed to UpdatePwdFragment
 * through the host activity, which must implement Switchable.
 */
package com.bellerel.fastorder.Fragments.Mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;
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

@ContentView(R.layout.fg_updatepwd_code)
public class UpdatePwdCodeFragment extends Fragment implements Callback.CommonCallback<String> {
    @ViewInject(R.id.et_updatepwd)
    private EditText et_updatepwd;
    @ViewInject(R.id.bt_code)
    private TimeButton bt_code;
    @ViewInject(R.id.bt_next)
    private Button bt_next;
    public static Map<String, Long> map = new HashMap<>();

    private View view;
    /**
     * Shared instance returned by getInstance and cleared by recycleInstance.
     */
    private static UpdatePwdCodeFragment fragment;
    private String phone;

    public static UpdatePwdCodeFragment getInstance() {
        if (fragment == null) {
            fragment = new UpdatePwdCodeFragment();
        }
        return fragment;
    }

    public static void recycleInstance() {
        if (fragment != null) {
            fragment = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the team order fragment, this inflates a new view on every call, so initView sets
        // the hint and icon each time.
        view = x.view().inject(this, inflater, container);
        initView();

        return view;
    }

    private void initView() {
        et_updatepwd.setHint("请输入收到的验证码");
        Drawable drawableLeft;
        drawableLeft = ResourceManagerUtil.getDrawable(R.drawable.forgetpwd_et_code);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        et_updatepwd.setCompoundDrawables(drawableLeft, null, null, null);

    }

    @Event({R.id.bt_code, R.id.bt_next})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.bt_code:
                Map<String, String> params = new HashMap<>();
                // With no stored phone number, only a toast is shown and no SMS request is made.
                if(StringUtils.isEmpty(SharedPreferencesUtil.getData("user_phone", ""))){
                    Toast.makeText(getActivity(), "请设置手机号后再进行操作", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The stored value is ciphertext and must be decrypted before it can be
                        // sent as the "to" parameter.
                        phone = SimpleCrypto.decrypt(SimpleCrypto.localKey(), SharedPreferencesUtil.getData("user_phone", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.put("to", phone);
                    LogUtil.i("发送短信至手机：" + phone);
                    HttpUtil.getInstance().post("/sms/phone", params, this);
                }
                break;
            case R.id.bt_next:
                if (valid()) {
                    String code = et_updatepwd.getText().toString().trim();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    ((Switchable) getActivity()).switchFragment(this, UpdatePwdFragment.getInstance(), bundle);
                }
                break;
        }
    }

    /**
     * Returns false for a blank code or a trimmed length other than 6. For example, " 12345 "
     * trims to five characters and is rejected, while "123456" passes.
     */
    private boolean valid() {
        String code = et_updatepwd.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
        }
        if (StringUtils.isBlank(code)) {
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (code.length() != 6) {
            Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(String result) {
        JsonResult jsonResult = JsonResult.format(result);
        // Success is silent; only a non-200 status shows the server's message.
        if (jsonResult.getStatus() != 200) {
            Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtil.i(ex.toString());
        // Any failure of the SMS request ends here with a toast, and the error is also logged.
        Toast.makeText(getActivity(), "网络异常,请检查", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // bt_code is also told when the fragment is destroyed, after the superclass call.
        bt_code.onDestroy();
    }
}
