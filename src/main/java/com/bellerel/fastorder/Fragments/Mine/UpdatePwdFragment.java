/*
 * Takes the new password on the second step of a password reset, checks it locally, and posts it
 * with the stored phone and the verification code to the reset endpoint. The fragment is its own
 * HTTP callback. A 200 reply logs the user out on the server and on the device and opens the login
 * screen, a 401 returns to the code fragment, and any other status shows the server message. A
 * touch listener on the field switches between hidden and visible text when the right-hand eye
 * icon is tapped. getInstance hands out one shared instance until recycleInstance drops it.
 */
package com.bellerel.fastorder.Fragments.Mine;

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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.User.LoginActivity;
import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.DataUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.SimpleCrypto;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_forgetpwd_option)
public class UpdatePwdFragment extends Fragment implements View.OnTouchListener ,Callback.CommonCallback<String>{
    private static UpdatePwdFragment fragment;
    @ViewInject(R.id.et_forgetpwd)
    private EditText et_updatepwd;

    @ViewInject(R.id.bt_forgetpwd)
    private Button bt_updatepwd;

    private View view;
    private SweetAlertDialog dialog;

    public static UpdatePwdFragment getInstance() {
        if (fragment == null) {
            fragment = new UpdatePwdFragment();
        }
        return fragment;
    }

    public static void recycleInstance() {
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = x.view().inject(this,inflater,container);
        initView();
        return view;
    }

    private void initView() {
        et_updatepwd.setHint("请输入新密码");
        // Starts hidden; onTouch checks for exactly the visible-password pair of flags to decide
        // which way to switch.
        et_updatepwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_updatepwd.setOnTouchListener(this);
        Drawable pwd_icon = ResourceManagerUtil.getDrawable(R.drawable.login_et_pwd);
        pwd_icon.setBounds(0,0,pwd_icon.getMinimumWidth(),pwd_icon.getMinimumHeight());
        Drawable pwd_icon_vice = ResourceManagerUtil.getDrawable(R.drawable.eye);
        pwd_icon_vice.setBounds(0,0,pwd_icon_vice.getMinimumWidth(),pwd_icon_vice.getMinimumHeight());
        // Lock on the left, eye on the right; onTouch reads slot 2 of the compound drawables, so
        // the eye must stay in the right-hand slot.
        et_updatepwd.setCompoundDrawables(pwd_icon,null,pwd_icon_vice,null);
        // The step label is in the host activity's layout, not this fragment's, so the host must
        // already contain tv_step_2 when onCreateView runs.
        TextView tv_step_2 = (TextView) getActivity().findViewById(R.id.tv_step_2);
        tv_step_2.setTextColor(ResourceManagerUtil.getColor(R.color.main));

        // 创建加载中对话框
        dialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        // Not cancelable, so the spinner stays up until onSuccess or onError dismisses it.
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
        bt_updatepwd.setText("修改密码");
    }

    @Event(R.id.bt_forgetpwd)
    private void getEvent(View v){
        if(valid()){
            // 提交重置密码请求
            Map<String,String> param = new HashMap<>();
            // Whoever creates this fragment must set its arguments; getArguments() returns null
            // otherwise and this line throws.
            String code = getArguments().getString("code");
            String phone = null;
            try {
                // The phone is stored encrypted in shared preferences. If decryption throws, the
                // exception is only printed, and phone is still null when it goes into the map.
                phone = SimpleCrypto.decrypt(SimpleCrypto.localKey(),SharedPreferencesUtil.getData("user_phone",""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            param.put("phone",phone);
            param.put("password",et_updatepwd.getText().toString());
            param.put("verify",code);

            // The reply comes back to this fragment's own onSuccess or onError, which close the
            // dialog shown next.
            HttpUtil.getInstance().post("/customer/reset",param,this);
            dialog.show();
        }

    }

    // 校验
    private boolean valid(){
        // Rejects a password shorter than six characters or one that contains a space, with the
        // same toast for both. For example, "abc 12" has length 6 and passes the first check but
        // fails the second.
        String pwd = et_updatepwd.getText().toString();
        if(pwd.length()<6){
            Toast.makeText(getActivity(),"密码不安全哦！！",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(pwd.contains(" ")){
            Toast.makeText(getActivity(),"密码不安全哦！！",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(String s) {
        JsonResult jsonResult = JsonResult.format(s);
        // Dismissed before branching, so every outcome, including the switch back to the code
        // step, removes the spinner.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        if(jsonResult.getStatus() == 200){
            // 登出
            Toast.makeText(getActivity(),"修改成功，请重新登陆",Toast.LENGTH_SHORT).show();
            // The server logout runs without waiting for its reply: its callbacks are empty, and
            // the local cleanup below goes ahead at once.
            HttpUtil.getInstance().get("/customer/logout", null, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
            // 0、清除SP、Cookie、别名
            SharedPreferencesUtil.clearData();
            // Local session state is wiped: preferences, HTTP cookie, cached data, and then the
            // push alias bound to this device.
            HttpUtil.deleteCookie();
            DataUtil.clearData();
            // 删除极光推送别名
            JPushInterface.setAlias(ApplicationUtils.getContext(), "", new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    // Only the result of the alias call is logged; code 0 counts as success.
                    if (code == 0) {
                        LogUtil.i("别名已解注册");
                    } else {
                        LogUtil.i("别名解注册失败");
                    }
                }
            });
            // 1、跳转登录界面并清空Activity
            LoginActivity.actionStart(getActivity());
            // 关闭其他界面
            AppManager.getAppManager().finishOtherActivity(LoginActivity.class);
            LogUtil.i("退出");
        }else if(jsonResult.getStatus() == 401){
            // A 401 is read as a wrong verification code, so the user is sent back to the code
            // step.
            Toast.makeText(getActivity(),"验证码错误，请重新输入",Toast.LENGTH_SHORT).show();
            ((Switchable) getActivity()).switchFragment(this, UpdatePwdCodeFragment.getInstance(),null);
        }else{
            Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        // On a network failure the spinner is removed and a generic toast is shown; the typed
        // password stays in the field.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        Toast.makeText(getActivity(),"网络异常,请检查", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onCancelled(CancelledException e) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index into getCompoundDrawables(), whose order is left, top, right, bottom.
        final int DRAWABLE_RIGHT = 2;

        Drawable drawableRight = et_updatepwd.getCompoundDrawables()[DRAWABLE_RIGHT];
        if(drawableRight == null){
            return false;
        }else{
            if(event.getAction() == MotionEvent.ACTION_UP){
                // 手指距离控件边界的X距离
                float x = event.getX();
                int v_width = et_updatepwd.getWidth();
                int p_right = et_updatepwd.getPaddingRight();
                int icon_width = drawableRight.getIntrinsicWidth();

                // Hit test on the eye icon. For example, with width 600, right padding 20 and icon
                // width 48, only taps with x above 532 switch the mode.
                if(x > v_width-p_right-icon_width){
                    // Visible-password turns back to hidden; any other type, including the initial
                    // hidden one, becomes visible.
                    if(et_updatepwd.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)){
                        et_updatepwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }else{
                        et_updatepwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
            }
        }
        // Returning false lets the EditText still handle the touch as usual (focus, cursor),
        // whether or not the icon was hit.
        return false;
    }
}
