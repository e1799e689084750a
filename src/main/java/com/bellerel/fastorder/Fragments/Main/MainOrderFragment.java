/*
 * Hosts a two-tab order screen: a title bar, two tab headers with divider lines, and an
 * AdvanceViewPager filled by MainOrderPagerAdapter. Tapping a header or swiping both call reset()
 * first and then highlight the chosen tab. They also swap the explanation dialog text between
 * tip_0 and tip_1, so the dialog opened from the option button matches the visible page. The
 * fragment is kept as one shared instance with a cached view, and its destruction recycles the
 * shared instances of OrderFragment and TakerOrderFragment.
 */
package com.bellerel.fastorder.Fragments.Main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Adapter.Order.MainOrderPagerAdapter;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Slider.AdvanceViewPager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_main_order)
public class MainOrderFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Shared instance returned by getInstance and cleared by recycleInstance.
     */
    private static MainOrderFragment fragment;
    /**
     * Cached view returned by onCreateView after the first inflation.
     */
    private View view;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_option)
    private TextView tv_option;

    @ViewInject(R.id.divide_0)
    private View divide_0;

    @ViewInject(R.id.divide_1)
    private View divide_1;

    @ViewInject(R.id.tv_tab_0)
    private TextView tv_tab_0;

    @ViewInject(R.id.tv_tab_1)
    private TextView tv_tab_1;

    @ViewInject(R.id.pager_main_order)
    private AdvanceViewPager pager_main_order;

    /**
     * Explanation dialog; its text follows the selected page.
     */
    private SweetAlertDialog dialog;

    public int fg_count = 2;

    /**
     * xUtils binds these clicks. The option button only shows the dialog, while each tab header
     * highlights its tab, moves the pager and updates the dialog text.
     */
    @Event({R.id.rl_tab_0, R.id.rl_tab_1, R.id.rl_option})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_option:
                dialog.show();
                break;
            case R.id.rl_tab_0:
                reset();
                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                pager_main_order.setCurrentItem(0);
                dialog.setContentText(ResourceManagerUtil.getString(R.string.tip_0));
                break;
            case R.id.rl_tab_1:
                reset();
                tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                pager_main_order.setCurrentItem(1);
                dialog.setContentText(ResourceManagerUtil.getString(R.string.tip_1));
                break;
        }
    }

    /**
     * Builds the fragment on the first call and returns that same instance afterwards.
     */
    public static MainOrderFragment getInstance() {
        if (null == fragment) {
            fragment = new MainOrderFragment();
        }
        return fragment;
    }

    /**
     * Clears the shared reference so the next getInstance builds a fresh fragment.
     */
    public static void recycleInstance() {
        if (null != fragment) {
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
        // Inflation and initView happen once; later calls return the cached view.
        if (null == view) {
            view = x.view().inject(MainOrderFragment.this, inflater, container);
            initView();
        }
        return view;
    }

    /**
     * Styles the title bar, attaches the pager and builds the dialog. The dialog starts with tip_0
     * to match the pager's first page.
     */
    private void initView() {
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText("订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        tv_option.setText("说明");
        tv_option.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        // Page fragments are nested in this fragment, so its child fragment manager holds them.
        // onDestroy recycles their shared instances.
        pager_main_order.setAdapter(new MainOrderPagerAdapter(getChildFragmentManager()));
        pager_main_order.addOnPageChangeListener(this);
        // The one-argument constructor gives a plain dialog, not the progress or warning types
        // used elsewhere.
        dialog = new SweetAlertDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setConfirmText("确定");
        dialog.setContentText(ResourceManagerUtil.getString(R.string.tip_0));
        dialog.setTitleText("说明");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Returns both tabs to their unselected colours, so the caller then highlights exactly one.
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
     * Reads the pager's current item rather than position, and handles only indices 0 and 1; any
     * other value leaves both tabs unhighlighted.
     */
    @Override
    public void onPageSelected(int position) {
        reset();
        switch (pager_main_order.getCurrentItem()) {
            case 0:
                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                dialog.setContentText(ResourceManagerUtil.getString(R.string.tip_0));
                break;
            case 1:
                tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                dialog.setContentText(ResourceManagerUtil.getString(R.string.tip_1));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Detaches the cached view from its old parent so it can be added to a new container later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Clears the page fragments' shared instances so they are rebuilt next time; this fragment's
     * own instance is cleared only through recycleInstance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OrderFragment.recycleInstance();
        TakerOrderFragment.recycleInstance();
    }
}
