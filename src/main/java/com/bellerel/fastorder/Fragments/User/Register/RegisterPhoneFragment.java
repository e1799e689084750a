/*
 * First registration step: it checks that the entered number has 11 characters, starting with 1
 * followed by 3, 5, 7 or 8 and then digits, and posts it as "to" to /sms/phone. The fragment is
 * its own request callback. When the server answers with status 200, it passes the trimmed number
 * to RegisterCodeFragment through the host's Switchable interface; otherwise it shows the server's
 * message. It sets up the shared registration layout with a phone icon, its own hint and its own
 * button label.
 */
package com.bellerel.fastorder.Fragments.User.Register;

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

@ContentView(R.layout.fg_register_option)
public class RegisterPhoneFragment extends Fragment implements Callback.CommonCallback<String>{

    /**
     * Lazy singleton like the other steps, cleared by recycleInstance.
     */
    private static RegisterPhoneFragment fragment;
    private View view;

    @ViewInject(R.id.et_register)
    private EditText et_register;

    @ViewInject(R.id.bt_register)
    private Button bt_register;

    public static RegisterPhoneFragment getInstance(){
        if(fragment==null){
            fragment = new RegisterPhoneFragment();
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
        // Injection must come before initView because the @ViewInject fields are filled here.
        view = x.view().inject(this,inflater,container);
        initView();
        return view;
    }

    private void initView() {
        et_register.setHint("亲请输入与您的手机号");
        Drawable drawable = ResourceManagerUtil.getDrawable(R.drawable.phone);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        et_register.setCompoundDrawables(drawable,null,null,null);

        bt_register.setText("获取验证码");
    }

    @Event(R.id.bt_register)
    private void getEvent(View view){
        if(valid()){
            Map<String,String> map = new HashMap<>();
            // The number is trimmed the same way valid() trimmed it, so the value sent is the one
            // that was checked.
            map.put("to",et_register.getText().toString().trim());
            HttpUtil.getInstance().post("/sms/phone",map,this);
        }
    }

    /**
     * 验证手机号的格式以及合法性
     */
    private boolean valid(){
        String phone = et_register.getText().toString().trim();
        if(StringUtils.isBlank(phone)){
            Toast.makeText(getActivity(),"手机号不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
        // The length is checked before the pattern so the user sees the more specific message.
        if(phone.length() != 11){
            Toast.makeText(getActivity(),"请输入11位手机号",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Example: "13812345678" matches (1, then 3, then nine digits); "12812345678" has 11
        // characters but fails here because 2 is not in [3578].
        if(!phone.matches("[1][3578]\\d{9}")){
            Toast.makeText(getActivity(),"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(String result) {
        JsonResult res = JsonResult.format(result);
        LogUtil.i("发送验证码返回结果："+result);
        if(res.getStatus() == 200){
            Bundle bundle = new Bundle();
            // This becomes the "phone" argument that RegisterCodeFragment reads for verification
            // and forwards to the password step.
            bundle.putString("phone",et_register.getText().toString().trim());
            ((Switchable)getActivity()).switchFragment(this,RegisterCodeFragment.getInstance(),bundle);
        }else{
            Toast.makeText(getActivity(),res.getMsg(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // This step shows no progress dialog, so an error only needs a toast.
        Toast.makeText(getActivity(),"网络异常,请检查您的网络",Toast.LENGTH_SHORT).show();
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
