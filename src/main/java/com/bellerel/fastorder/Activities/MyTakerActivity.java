/*
 * Screen with two order pages and a custom two-tab header. Taps on a tab and swipes of the pager
 * both go through reset() and then highlight the selected tab's text and divider, so the header
 * always follows the current page. onCreate restarts the app when recreated from saved state, as
 * the main screen does, and onDestroy releases both page fragments.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.Order.MyTakerOrderPagerAdapter;
import com.bellerel.fastorder.Fragments.Taker.MyLegFragment;
import com.bellerel.fastorder.Fragments.Taker.MyTakeFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_taker)
public class MyTakerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.pager_my_taker_order)
    private ViewPager pager_my_taker;

    @ViewInject(R.id.tv_tab_0)
    private TextView tv_tab_0;

    @ViewInject(R.id.tv_tab_1)
    private TextView tv_tab_1;

    @ViewInject(R.id.divide_0)
    private View divide_0;

    @ViewInject(R.id.divide_1)
    private View divide_1;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    /**
     * Number of pages in this screen.
     */
    public final static int fg_count = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        pager_my_taker.setAdapter(new MyTakerOrderPagerAdapter(getSupportFragmentManager()));
        // This activity listens for page changes so that swipes update the tab highlight.
        pager_my_taker.addOnPageChangeListener(this);

        // Title bar uses the main color, white text and a white back arrow.
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText("");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
    }

    /**
     * xUtils binds clicks on the two tabs and the back button to this method.
     */
    @Event({R.id.rl_tab_0, R.id.rl_tab_1, R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_tab_0:
                reset();
                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                // setCurrentItem also fires onPageSelected when the page changes, which repeats
                // the reset and highlight without changing the result.
                pager_my_taker.setCurrentItem(0);
                break;
            case R.id.rl_tab_1:
                reset();
                tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                pager_my_taker.setCurrentItem(1);
                break;
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    /**
     * Returns both tabs to the normal text color and the base divider color, the baseline before
     * one tab is highlighted.
     */
    private void reset() {
        tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.app_base));
        divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.app_base));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Reads the pager's current item instead of the position argument; any value other than 0 or 1
     * leaves both tabs reset.
     */
    @Override
    public void onPageSelected(int position) {
        reset();
        switch (pager_my_taker.getCurrentItem()) {
            case 0:
                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;
            case 1:
                tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, MyTakerActivity.class));
    }

    /**
     * Both page fragments' singleton instances are released after the superclass has removed this
     * activity from AppManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLegFragment.recycleInstance();
        MyTakeFragment.recycleInstance();
    }
}
