/*
 * Hosts the forgotten-password flow: a title bar styled in code, three step labels, and a
 * container fl_forgetpwd into which step fragments are swapped. The step fragments move the flow
 * through the Switchable callback switchFragment. It resets the step labels and replaces the
 * outgoing fragment with the incoming one, optionally handing it a Bundle. On destroy, the static
 * instances of all three step fragments are recycled.
 */
package com.bellerel.fastorder.Activities.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Fragments.User.ForgetPwd.ForgetPwdCodeFragment;
import com.bellerel.fastorder.Fragments.User.ForgetPwd.ForgetPwdPhoneFragment;
import com.bellerel.fastorder.Fragments.User.ForgetPwd.ForgetPwdUpdateFragment;
import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pwd_forget)
public class ForgetPwdActivity extends BaseActivity implements Switchable {
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;

    @ViewInject(R.id.title_divider)
    private View divider;

    @ViewInject(R.id.tv_step_1)
    private TextView tv_step_1;
    @ViewInject(R.id.tv_step_2)
    private TextView tv_step_2;
    @ViewInject(R.id.tv_step_3)
    private TextView tv_step_3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        // When restored from saved state, this calls AppExit and relaunches the app's launch
        // intent in a new task, and initView still runs afterwards.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();

            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        tv_title.setText("找回密码");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        divider.setBackgroundColor(ResourceManagerUtil.getColor(R.color.split));

        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left));

        // The back area gets the rl_0 background drawable in code instead of the layout default.
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));
    }

    @Event(R.id.rl_title_back)
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    /**
     * Sets all three step labels to txt_main; this class never colours a step afterwards.
     */
    private void resetStep() {
        tv_step_1.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_step_2.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_step_3.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
    }

    @Override
    public void switchFragment(Fragment from, Fragment to, Bundle data) {
        resetStep();
        FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
        // A null Bundle keeps whatever arguments the target already holds.
        if (data != null) {
            to.setArguments(data);
        }
        // Both branches hide and then remove the source in the same transaction, so the outgoing
        // fragment leaves the manager. For example, a phone-to-code switch adds code and removes
        // phone, and a later code-to-phone switch then takes this not-added branch again.
        if (!to.isAdded()) {
            ts.hide(from).add(R.id.fl_forgetpwd, to).remove(from).commit();
        } else {
            ts.hide(from).show(to).remove(from).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ForgetPwdCodeFragment.recycleInstance();
        ForgetPwdPhoneFragment.recycleInstance();
        ForgetPwdUpdateFragment.recycleInstance();
    }
}
