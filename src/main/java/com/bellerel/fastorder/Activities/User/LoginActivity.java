/*
 * Login screen that hosts two login fragments in fl_login, with the password form shown first and
 * a quick form, chosen by two tabs whose split bars mark the active one. Unlike the password-reset
 * screen, switchFragment only hides and shows, so each fragment stays added once it has been
 * visited. The title's option item opens registration. The back key calls AppExit instead of
 * returning to an earlier screen.
 */
package com.bellerel.fastorder.Activities.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Fragments.User.Login.NormalLoginFragment;
import com.bellerel.fastorder.Fragments.User.Login.QuickLoginFragment;
import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements Switchable {
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_option)
    private TextView tv_option;
    @ViewInject(R.id.split_0)
    private View split_0;
    @ViewInject(R.id.split_1)
    private View split_1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // On recreation from saved state, this calls AppExit and starts the launch intent in a new
        // task, then still builds this screen.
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
        tv_title.setText("登陆");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));

        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));

        tv_option.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_option.setText("立即注册");

        // The password fragment is added first, so split_1 under the pwd tab starts as the
        // highlighted bar.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_login, NormalLoginFragment.getInstance()).commit();
        split_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
    }

    @Event({R.id.rl_option, R.id.rl_tab_quick, R.id.rl_tab_pwd})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_option:
                RegisterActivity.actionStart(this);
                break;
            case R.id.rl_tab_quick:
                reset();

                split_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                // switchFragment checks isAdded on the objects passed here, so it depends on
                // getInstance returning the same instance that was added earlier.
                switchFragment(NormalLoginFragment.getInstance(), QuickLoginFragment.getInstance(), null);
                break;
            case R.id.rl_tab_pwd:
                reset();

                split_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                switchFragment(QuickLoginFragment.getInstance(), NormalLoginFragment.getInstance(), null);
                break;
        }
    }

    /**
     * Clears both split bars to white before the tapped tab's bar is coloured.
     */
    private void reset() {
        split_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        split_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
    }

    @Override
    public void switchFragment(Fragment from, Fragment to, Bundle data) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Acts only when the source is added. For example, the first quick tap hides the added
        // password form and adds quick, later taps on either tab hide and show, and a pwd tap
        // before quick was ever added changes nothing.
        if (!to.isAdded() && from.isAdded()) {
            ft.hide(from).add(R.id.fl_login, to).commit();
        } else if (from.isAdded() && to.isAdded()) {
            ft.hide(from).show(to).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key on key-down only, exiting through AppManager rather than finishing
        // this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppManager.getAppManager().AppExit();
            // Returning true consumes the key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles both login fragment classes' instances, pairing with the getInstance calls used
        // in getEvent.
        QuickLoginFragment.recycleInstance();
        NormalLoginFragment.recycleInstance();
    }
}
