/*
 * Second step of the password reset: the user types the code received by text message. A press of
 * the button runs valid(), which only checks that the trimmed code is non-blank and exactly 6
 * characters; no request is sent from here. On success, the phone number from the fragment's
 * arguments and the code are handed through the host activity's Switchable to
 * ForgetPwdUpdateFragment. It shares its layout with the phone step and sets its own hint, icon
 * and button text.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *              1.输入验证码验证
 */
@ContentView(R.layout.fg_forgetpwd_option)
public class ForgetPwdCodeFragment extends Fragment {

    private static ForgetPwdCodeFragment fragment;
    private SweetAlertDialog dialog;

    @ViewInject(R.id.et_forgetpwd)
    private EditText et_forgetpwd;  //验证码

    @ViewInject(R.id.bt_forgetpwd)
    private Button bt_forgetpwd;         //下一步

    /**
     * Unlike the team fragments, the view is inflated again on every onCreateView, so initView
     * reruns each time.
     */
    private View view;

    public static ForgetPwdCodeFragment getInstance(){
        if(fragment == null){
            fragment = new ForgetPwdCodeFragment();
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

    private void initView(){
        et_forgetpwd.setHint("请输入收到的验证码");
        Drawable image = ResourceManagerUtil.getDrawable(R.drawable.code);
        // Bounds must be set by hand, because setCompoundDrawables draws nothing for a drawable
        // with no bounds.
        image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
        et_forgetpwd.setCompoundDrawables(image,null,null,null);

        // Looked up in the activity's layout, not the fragment's, so the host activity must
        // contain tv_step_2; it is coloured to mark step 2 as current.
        TextView step = (TextView) getActivity().findViewById(R.id.tv_step_2);
        step.setTextColor(ResourceManagerUtil.getColor(R.color.main));

        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        bt_forgetpwd.setText("确定");
    }

    /**
     * xUtils binds this method to clicks on bt_forgetpwd.
     */
    @Event(R.id.bt_forgetpwd)
    private void getEvent(View view){

        if(valid()){
            Bundle data = new Bundle();
            // The phone number comes from the arguments, which must hold "phone", as the phone
            // step puts it in its bundle.
            data.putString("phone",getArguments().getString("phone"));
            data.putString("code",et_forgetpwd.getText().toString().trim());
            ((Switchable)getActivity()).switchFragment(this,ForgetPwdUpdateFragment.getInstance(),data);
        }
    }

    private boolean valid(){
        String code = et_forgetpwd.getText().toString().trim();
        // A blank entry gets its own toast before the length check.
        if(StringUtils.isBlank(code)){
            Toast.makeText(getActivity(),"验证码不能为空",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the length is checked: "123456" and "abcdef" both pass, while "12345" fails.
        if(code.length() != 6){
            Toast.makeText(getActivity(),"验证码不合法哦亲！！",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
