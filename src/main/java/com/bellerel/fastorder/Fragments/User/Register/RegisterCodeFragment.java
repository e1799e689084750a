/*
 * Second registration step: it takes the SMS code the user received, checks it locally, and asks
 * the server to verify it for the phone number passed in by the previous step. The fragment reuses
 * the shared registration layout, relabelling its single text field and button, and highlights the
 * step-2 label that belongs to the host activity. The button handler validates the code, sends a
 * GET to /customer/verify and shows a blocking progress dialog. The inner VerifyCallBack dismisses
 * that dialog and, on status 200, hands the same phone number on to RegisterFragment through the
 * host's Switchable interface.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
public class RegisterCodeFragment extends Fragment {

    private View view;

    @ViewInject(R.id.et_register)
    private EditText et_register;

    @ViewInject(R.id.bt_register)
    private Button bt_register;

    /**
     * Lazily created shared instance returned by getInstance; recycleInstance drops it so the next
     * call builds a fresh fragment.
     */
    private static RegisterCodeFragment fragment;

    private SweetAlertDialog dialog;
    public static RegisterCodeFragment getInstance(){
        if(fragment==null){
            fragment = new RegisterCodeFragment();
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
        // xUtils inflates the @ContentView layout, fills the @ViewInject fields and binds @Event
        // methods here, so initView must run after this line or its fields would still be null.
        view = x.view().inject(this,inflater,container);
        initView();
        return view;
    }

    private void initView() {
        et_register.setHint("请输入收到的验证码");
        Drawable drawable = ResourceManagerUtil.getDrawable(R.drawable.code);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not appear.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        et_register.setCompoundDrawables(drawable,null,null,null);

        // The step labels live in the host activity's layout, not this fragment's, so the host
        // must contain tv_step_2.
        TextView tv_step2 = (TextView) getActivity().findViewById(R.id.tv_step_2);
        tv_step2.setTextColor(ResourceManagerUtil.getColor(R.color.main));

        bt_register.setText("确定");

        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        // Not cancellable, so the back key cannot hide it while the request is pending; only the
        // callback dismisses it.
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
    }

    @Event(R.id.bt_register)
    private void getEvent(View view){
        if(valid()){
            Map<String,String> map = new HashMap<>();
            // Relies on the previous step having set arguments with a "phone" entry.
            map.put("phone",getArguments().getString("phone"));
            map.put("verify",et_register.getText().toString().trim());
            HttpUtil.getInstance().get("/customer/verify",map,new VerifyCallBack());
            dialog.show();
        }
    }

    private boolean valid() {
        String code = et_register.getText().toString().trim();
        if(StringUtils.isBlank(code)){
            Toast.makeText(getActivity(),"验证码不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the trimmed length is checked: " 12345a " trims to six characters and passes, while
        // "12345" is rejected.
        if(code.length()!=6){
            Toast.makeText(getActivity(),"验证码不合法哦亲！！",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * An inner class so it can reach the dialog, getArguments() and the enclosing fragment for the
     * switch.
     */
    private class VerifyCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            dialog.dismiss();
            JsonResult res = JsonResult.format(result);
            // Any status other than 200 shows the server's message and keeps the user on this step
            // to retry.
            if(res.getStatus()==200){
                Bundle bundle = new Bundle();
                // The phone is copied from this fragment's arguments into a new bundle so the
                // password step registers the same number.
                bundle.putString("phone",getArguments().getString("phone"));
                ((Switchable)getActivity()).switchFragment(RegisterCodeFragment.this,RegisterFragment.getInstance(),bundle);
            }else{
                Toast.makeText(getActivity(),res.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Any request failure ends here; the dialog is dismissed so the screen is usable
            // again.
            dialog.dismiss();
            Toast.makeText(getActivity(),"网络请求超时",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
