/*
 * First step of the password reset: the user enters a phone number and asks for a code. valid()
 * checks it in three stages, each with its own toast, then the number is posted to "/sms/phone"
 * under "to". The fragment is its own callback: a reply with status 200 moves to
 * ForgetPwdCodeFragment through the host activity's Switchable, passing the number as "phone", and
 * any other status shows the server message.
 */
package com.bellerel.fastorder.Fragments.User.ForgetPwd;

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
 *          1. 输入手机号发送验证码
 */
@ContentView(R.layout.fg_forgetpwd_option)
public class ForgetPwdPhoneFragment extends Fragment implements Callback.CommonCallback<String>{

    private static ForgetPwdPhoneFragment fragment;

    @ViewInject(R.id.et_forgetpwd)
    private EditText et_forgetpwd;

    @ViewInject(R.id.bt_forgetpwd)
    private Button bt_forgetpwd;

    private View view;

    public static ForgetPwdPhoneFragment getInstance(){
        if(fragment == null){
            fragment = new ForgetPwdPhoneFragment();
        }
        return fragment;
    }

    public static void recycleInstance(){
        if(fragment != null){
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

    /**
     * Same shared layout as the code step; only the hint, icon and button text are set here.
     */
    private void initView(){
        et_forgetpwd.setHint("请输入与您账号绑定的手机号");
        Drawable image = ResourceManagerUtil.getDrawable(R.drawable.phone);
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        et_forgetpwd.setCompoundDrawables(image,null,null,null);
        bt_forgetpwd.setText("获取验证码");
    }

    @Event(R.id.bt_forgetpwd)
    private void getEvent(View view){

        if(valid()){
            Map<String,String> params = new HashMap<>();
            params.put("to",et_forgetpwd.getText().toString().trim());
            // The fragment itself is the callback, so the reply arrives in this class's onSuccess
            // or onError.
            HttpUtil.getInstance().post("/sms/phone",params,this);
        }
    }

    private boolean valid(){
        String to = et_forgetpwd.getText().toString().trim();
        if(StringUtils.isBlank(to)){
            Toast.makeText(getActivity(),"手机号不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Length is checked before the pattern, so a short number gets the 11-digit message and
        // not the generic one.
        if(to.length() != 11){
            Toast.makeText(getActivity(),"请输入11位手机号",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Needs a 1, then one of 3, 5, 7 or 8, then nine digits: "15012345678" passes, while
        // "12012345678" fails on its second digit.
        String phonePattern = "[1][3578]\\d{9}";
        if(!to.matches(phonePattern)){
            Toast.makeText(getActivity(),"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(String result) {
        // A reply that arrives after the user has left the screen is dropped.
        if(getActivity() == null){
            // No activity means no toast and no fragment switch is possible.
            return;
        }
        JsonResult jsonResult = JsonResult.format(result);
        LogUtil.i("发送验证码返回结果：" + result);
        // Only status 200 moves on; the next step's arguments must hold "phone".
        if(jsonResult.getStatus() == 200){
            Bundle data = new Bundle();
            // The number is read again from the input field at reply time, not taken from the
            // request parameters.
            data.putString("phone",et_forgetpwd.getText().toString().trim());
            ((Switchable)getActivity()).switchFragment(this,ForgetPwdCodeFragment.getInstance(),data);
        }else{
            Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Guarded for the same reason as onSuccess.
        if(getActivity() == null){
            return;
        }
        Toast.makeText(getActivity(),"网络异常,请检查您的网络",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
