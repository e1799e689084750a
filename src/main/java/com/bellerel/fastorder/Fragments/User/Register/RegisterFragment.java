/*
 * Final registration step: it collects a password for the phone number verified earlier and posts
 * both to /customer/register. The fragment is itself the request callback, so onSuccess and
 * onError close the progress dialog that the button handler opened. It reuses the shared
 * registration layout and turns the field into a masked password field with a lock icon on the
 * left and an eye icon on the right. The touch listener flips between hidden and visible text when
 * the eye is tapped. On status 200 it clears stored preferences and finishes the host activity,
 * ending the flow.
 */
package com.bellerel.fastorder.Fragments.User.Register;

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

@ContentView(R.layout.fg_register_option)
public class RegisterFragment extends Fragment implements View.OnTouchListener,Callback.CommonCallback<String>{

    /**
     * Same lazy singleton pattern as the other steps; RegisterCodeFragment obtains this instance
     * through getInstance.
     */
    private static RegisterFragment fragment;
    private View view;
    private SweetAlertDialog dialog;

    @ViewInject(R.id.et_register)
    private EditText et_register;

    @ViewInject(R.id.bt_register)
    private Button bt_register;

    public static RegisterFragment getInstance(){
        if(fragment==null){
            fragment = new RegisterFragment();
        }
        return fragment;
    }

    public static void recycleInstance(){
        if(fragment!=null){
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
        et_register.setHint("请输入密码");
        // The text class plus the password variation gives masked input; onTouch compares against
        // the visible-password type to decide which way to toggle.
        et_register.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_register.setOnTouchListener(this);

        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        Drawable drawable_left = ResourceManagerUtil.getDrawable(R.drawable.pwd);
        drawable_left.setBounds(0,0,drawable_left.getMinimumWidth(),drawable_left.getMinimumHeight());

        Drawable drawable_right = ResourceManagerUtil.getDrawable(R.drawable.eye);
        drawable_right.setBounds(0,0,drawable_right.getMinimumWidth(),drawable_right.getMinimumHeight());
        // The eye icon sits in the right slot, index 2 of getCompoundDrawables(), which onTouch
        // reads back.
        et_register.setCompoundDrawables(drawable_left,null,drawable_right,null);

        // Requires the host activity to contain tv_step_3.
        TextView tv_step3 = (TextView) getActivity().findViewById(R.id.tv_step_3);
        tv_step3.setTextColor(ResourceManagerUtil.getColor(R.color.main));

        bt_register.setText("立即注册");
    }

    private boolean valid() {
        // The password is not trimmed, so a space anywhere is caught by the second check instead
        // of being removed.
        String pwd = et_register.getText().toString();
        // Example: "abc12" (5 characters) fails here; "abc 123" passes this check but fails the
        // space check below.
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

    @Event(R.id.bt_register)
    private void getEvent(View view){
        if(valid()){
            Map<String,String> map = new HashMap<>();
            // The phone comes from the bundle built by RegisterCodeFragment; the password is sent
            // exactly as entered.
            map.put("phone",getArguments().getString("phone"));
            map.put("password",et_register.getText().toString());
            HttpUtil.getInstance().post("/customer/register",map,this);
            dialog.show();
        }
    }

    // Tapping the eye icon on the right toggles password visibility
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 is the right-hand drawable; if none is set there is no icon to hit, so the touch
        // is ignored.
        Drawable drawable_right = et_register.getCompoundDrawables()[2];
        if(drawable_right==null) return false;
        // Only the finger lift toggles, so one tap switches once rather than on both down and up.
        if(event.getAction()==MotionEvent.ACTION_UP){
            // Hit test example: with width 600, right padding 20 and icon width 48, only x greater
            // than 532 counts as a tap on the icon.
            if(event.getX()>(et_register.getWidth()-et_register.getPaddingRight()-drawable_right.getIntrinsicWidth())){
                // Compared exactly with the value the else branch sets, so successive taps
                // alternate between the two types.
                if(et_register.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                    et_register.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    et_register.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        }
        // Returning false lets the EditText still process the touch for focus and cursor
        // placement.
        return false;
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.i("注册结果："+result);
        dialog.dismiss();
        JsonResult res = JsonResult.format(result);
        if(res.getStatus()==200){
            Toast.makeText(getActivity(),"注册成功",Toast.LENGTH_SHORT).show();
            SharedPreferencesUtil.clearData();
            // Finishing the host activity closes the registration screen together with all its
            // step fragments.
            getActivity().finish();
        }else{
            Toast.makeText(getActivity(),res.getMsg(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Dismissed on any error so the non-cancellable dialog stops blocking the screen.
        dialog.dismiss();
        Toast.makeText(getActivity(),"网络请求超时",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
