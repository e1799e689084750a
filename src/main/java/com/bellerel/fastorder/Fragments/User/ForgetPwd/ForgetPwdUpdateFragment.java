/*
 * Final step of the password reset: the user types a new password, which is checked on the device
 * and then posted to the reset endpoint together with the phone number and verification code taken
 * from the fragment arguments. The fragment is its own HTTP callback, so the reply arrives in
 * onSuccess or onError, and both hide the progress dialog that was shown when the request went
 * out. A 200 status clears stored preferences and closes the activity. A 401 switches back to the
 * code-entry fragment through the hosting activity's Switchable interface, and any other status
 * only shows the server message. Tapping the eye icon on the field's right edge toggles the
 * password between hidden and visible.
 */
package com.bellerel.fastorder.Fragments.User.ForgetPwd;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码更新密码
 */
@ContentView(R.layout.fg_forgetpwd_option)
public class ForgetPwdUpdateFragment extends Fragment implements View.OnTouchListener, Callback.CommonCallback<String> {
    /**
     * One shared instance is handed out by getInstance, and recycleInstance drops it so the next
     * call builds a new fragment.
     */
    private static ForgetPwdUpdateFragment fragment;
    private View view;
    @ViewInject(R.id.et_forgetpwd)
    private EditText et_forgetpwd;
    @ViewInject(R.id.bt_forgetpwd)
    private Button bt_forgetpwd;
    private SweetAlertDialog dialog;
    //时间点
    private int time = 0;

    public static ForgetPwdUpdateFragment getInstance() {
        if (fragment == null) {
            fragment = new ForgetPwdUpdateFragment();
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
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields here,
        // so initView has to run after this call.
        view = x.view().inject(this, inflater, container);
        initView();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //初始化控件
    private void initView() {

        et_forgetpwd.setHint("请输入新密码");
        // The field starts masked with text class plus password variation, and onTouch switches
        // between this value and the visible variation.
        et_forgetpwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_forgetpwd.setOnTouchListener(this);

        // This progress dialog cannot be cancelled; it is shown while the reset request is pending
        // and dismissed by onSuccess and onError.
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        Drawable pwd = ResourceManagerUtil.getDrawable(R.drawable.pwd);
        // setCompoundDrawables draws each drawable with the bounds it already has, so both icons
        // get explicit bounds first or they would draw with zero size.
        pwd.setBounds(0, 0, pwd.getMinimumWidth(), pwd.getMinimumHeight());
        Drawable eyedarw = ResourceManagerUtil.getDrawable(R.drawable.eye);
        eyedarw.setBounds(0, 0, eyedarw.getMinimumWidth(), eyedarw.getMinimumHeight());
        // The eye icon goes in the right slot, index 2 of getCompoundDrawables, which onTouch
        // reads back to locate the tap zone.
        et_forgetpwd.setCompoundDrawables(pwd, null, eyedarw, null);

        ((TextView) getActivity().findViewById(R.id.tv_step_3)).setTextColor(ResourceManagerUtil.getColor(R.color.main));
        bt_forgetpwd.setText("修改密码");
    }

    //验证数据的合法性
    private boolean valid() {
        String pwd = et_forgetpwd.getText().toString();
        // Fewer than 6 characters fails, so "abc12" is rejected and "abc123" passes; both checks
        // show the same toast.
        if (pwd.length() < 6) {
            Toast.makeText(getActivity(), "密码不安全哦！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A space anywhere in the password fails, even when the length is enough.
        if (pwd.contains(" ")) {
            Toast.makeText(getActivity(), "密码不安全哦！！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Event(R.id.bt_forgetpwd)
    private void getEvent(View view) {
        if (valid()) {
            Map<String, String> data = new HashMap<>();
            // The phone and code come from the arguments Bundle given to this step, so the
            // fragment must be opened with arguments.
            data.put("phone", getArguments().getString("phone"));
            data.put("password", et_forgetpwd.getText().toString());
            data.put("verify", getArguments().getString("code"));
            HttpUtil.getInstance().post("/customer/reset", data, this);
            // The dialog is shown after the request is queued and stays up until a callback
            // dismisses it.
            dialog.show();
        }
    }

    @Override
    public void onSuccess(String result) {
        dialog.dismiss();
        int time2 = (int) System.currentTimeMillis();
        LogUtil.i("找回密码时间:" + String.valueOf(time2 - time));
        JsonResult results = JsonResult.format(result);
        if (results.getStatus() == 200) {
            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
            // Stored preference data is wiped after a successful reset, before the activity
            // closes.
            SharedPreferencesUtil.clearData();
            getActivity().finish();
        } else if (results.getStatus() == 401) {
            Toast.makeText(getActivity(), results.getMsg(), Toast.LENGTH_SHORT).show();
            ((Switchable) getActivity()).switchFragment(this, ForgetPwdCodeFragment.getInstance(), null);
        } else {
            Toast.makeText(getActivity(), results.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Every network failure gets the same generic toast, and the exception is only logged.
        dialog.dismiss();
        Toast.makeText(getActivity(), "网络异常,请检查", Toast.LENGTH_SHORT).show();
        LogUtil.e(ex.toString());
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    //点击右侧图标切换密码明文/密文显示
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 is the right-hand drawable; with no icon there, the touch is left entirely to
        // the EditText.
        final Drawable drawableRight = et_forgetpwd.getCompoundDrawables()[2];
        if (drawableRight == null)
            return false;
        // Only the finger lift toggles, so one tap flips the state once instead of on both down
        // and up.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return false;
        // A tap counts only when its x falls within the icon's width, measured inward from the
        // right padding: for a width of 600, padding 20 and icon 48 the threshold is 532, so x=540
        // toggles and x=500 does not.
        if (event.getX() > et_forgetpwd.getWidth() - et_forgetpwd.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
            if (et_forgetpwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                et_forgetpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            else
                et_forgetpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Returning false lets the EditText still handle the touch, so focus and cursor placement
        // keep working.
        return false;
    }
}
