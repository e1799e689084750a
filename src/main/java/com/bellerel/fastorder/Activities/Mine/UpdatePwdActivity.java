/*
 * Hosts the password-change fragments in fl_updatepwd and swaps between them whenever
 * switchFragment is called with an outgoing and an incoming fragment. Each switch resets both step
 * labels and removes the outgoing fragment, so only the incoming one stays attached. When the
 * activity is destroyed, the static instances of both fragment classes are recycled.
 */
package com.bellerel.fastorder.Activities.Mine;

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
import com.bellerel.fastorder.Fragments.Mine.UpdatePwdCodeFragment;
import com.bellerel.fastorder.Fragments.Mine.UpdatePwdFragment;
import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_updatepwd)
public class UpdatePwdActivity extends BaseActivity implements Switchable {
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.title_divider)
    private View divider;

    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;

    @ViewInject(R.id.tv_step_1)
    private TextView tv_step_1;
    @ViewInject(R.id.tv_step_2)
    private TextView tv_step_2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must precede initView, which dereferences every injected title view.
        x.view().inject(this);
        // Recreated from saved state: restart the app from its launcher activity
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        tv_title.setText("修改密码");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.black));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        divider.setBackgroundColor(ResourceManagerUtil.getColor(R.color.split));

    }

    private void resetStep() {
        tv_step_2.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_step_1.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
    }


    @Override
    public void switchFragment(Fragment from, Fragment to, Bundle bundle) {
        // Both step labels go back to the plain text colour on every switch; nothing in this
        // method highlights either one.
        resetStep();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Arguments are attached only when a bundle is given; a null bundle leaves whatever
        // arguments the target already had.
        if (bundle != null) {
            to.setArguments(bundle);
        }
        // An unattached target is added to the container, while an attached one is only shown. In
        // both branches from is removed in the same transaction, so returning to it means adding
        // it again.
        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.fl_updatepwd, to).remove(from).commit();
        } else {
            transaction.hide(from).show(to).remove(from).commit();
        }
    }

    @Event(value = {R.id.rl_title_back})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                this.finish();
                break;
        }
    }

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, UpdatePwdActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, so both fragment classes' recycleInstance calls
        // happen only once this activity is being destroyed.
        UpdatePwdFragment.recycleInstance();
        UpdatePwdCodeFragment.recycleInstance();
    }
}
