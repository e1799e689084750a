/*
 * Runs the taker screen: a title bar, two tab headers with underline dividers, shortcut rows that
 * open separate activities, and one pull-to-refresh container for both tabs. The tab field links
 * the click handler, which sets it along with the highlight, and the refresh callbacks, which read
 * it to choose the broadcast action. The layout is inflated once and kept, and getInstance hands
 * out one static instance.
 */
package com.bellerel.fastorder.Fragments.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.LegWork.LegWorkEditActivity;
import com.bellerel.fastorder.Activities.LegWork.MyLegWorkActivity;
import com.bellerel.fastorder.Activities.MyTakerActivity;
import com.bellerel.fastorder.Activities.TakerNoteActivity;
import com.bellerel.fastorder.Interface.fragment.Switchable;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
import com.bellerel.fastorder.Widget.Fresh.DefaultHeader;
import com.bellerel.fastorder.Widget.Fresh.SpringView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Hosts LegFragment (tab 0) and TakeFragment (tab 1) in fl_my_taker through this fragment's
 * child fragment manager. Both share one SpringView, and its refresh and load-more are
 * forwarded as broadcasts for the active tab only.
 */
@ContentView(R.layout.fg_my_taker)
public class MyTakerFragment extends Fragment implements SpringView.OnFreshListener, Switchable{

    /**
     * Shared instance for getInstance, cleared by recycleInstance.
     */
    private static MyTakerFragment fragment;

    private View view;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_option)
    private TextView tv_option;
    @ViewInject(R.id.tv_tab_0)
    private TextView tv_tab_0;
    @ViewInject(R.id.divide_0)
    private View divide_0;
    @ViewInject(R.id.tv_tab_1)
    private TextView tv_tab_1;
    @ViewInject(R.id.divide_1)
    private View divide_1;
    @ViewInject(R.id.iv_edit_leg_work)
    private ImageView iv_edit_leg_work;
    @ViewInject(R.id.sv_my_taker)
    private SpringView sv_my_taker;

    /**
     * Selected tab: 0 for LegFragment, 1 for TakeFragment. initView and getEvent set it together
     * with the highlight, and onRefresh and onLoadmore read it.
     */
    private Integer tab = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the screen, so the first child fragment is added once per
        // cached view.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    public static MyTakerFragment getInstance(){
        if(fragment == null)
            fragment = new MyTakerFragment();
        return fragment;
    }

    public static void recycleInstance() {
        if(fragment != null)
            fragment = null;
    }

    private void initView(){
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText("\u634e\u5ba2");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        tv_option.setText("\u4e86\u89e3\u634e\u5ba2");
        tv_option.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        // Only LegFragment is added at start. TakeFragment enters fl_my_taker on the first switch
        // to tab 1, through switchFragment's add branch.
        getChildFragmentManager().beginTransaction().add(R.id.fl_my_taker, LegFragment.getInstance(sv_my_taker)).commit();
        tab = 0;
        iv_edit_leg_work.setVisibility(View.VISIBLE);
        tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
        divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

        // This fragment becomes the SpringView's listener, so pulls on either tab arrive in
        // onRefresh and onLoadmore.
        sv_my_taker.setType(SpringView.Type.FOLLOW);
        sv_my_taker.setListener(this);
        sv_my_taker.setHeader(new DefaultHeader(getActivity()));
        sv_my_taker.setFooter(new DefaultFooter(getActivity()));
    }

    @Event({R.id.rl_tab_0, R.id.rl_tab_1, R.id.iv_edit_leg_work,
            R.id.rl_my_take, R.id.rl_leg, R.id.rl_option})
    private void getEvent(View view){
        switch (view.getId()){
            // Each tab case first clears both highlights through reset, then marks its own tab.
            // The edit icon is visible only on tab 0.
            case R.id.rl_tab_0:
                reset();
                tab = 0;
                iv_edit_leg_work.setVisibility(View.VISIBLE);
                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                // Hides TakeFragment and shows LegFragment. If TakeFragment was never added,
                // switchFragment commits nothing, and LegFragment, which was never hidden, stays
                // on screen.
                switchFragment(TakeFragment.getInstance(sv_my_taker), LegFragment.getInstance(sv_my_taker), null);
                break;
            case R.id.rl_tab_1:
                reset();
                tab = 1;
                iv_edit_leg_work.setVisibility(View.GONE);
                tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                switchFragment(LegFragment.getInstance(sv_my_taker), TakeFragment.getInstance(sv_my_taker), null);
                break;
            case R.id.iv_edit_leg_work:
                LegWorkEditActivity.actionStart(getActivity());
                break;
            case R.id.rl_my_take:
                MyTakerActivity.actionStart(getActivity());
                break;
            case R.id.rl_leg:
                MyLegWorkActivity.actionStart(getActivity());
                break;
            case R.id.rl_option:
                TakerNoteActivity.actionStart(getActivity());
                break;
        }
    }

    private void reset(){
        tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.app_base));
        divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.app_base));
    }

    /**
     * Commits only when hide is already added. show is added on first use and only shown after
     * that, so both children keep their state while hidden. When hide is not added, no transaction
     * runs.
     */
    @Override
    public void switchFragment(Fragment hide, Fragment show, Bundle bundle) {
        FragmentTransaction rTransaction = getChildFragmentManager().beginTransaction();
        if (!show.isAdded() && hide.isAdded()) {
            rTransaction.hide(hide).add(R.id.fl_my_taker, show).commit();
        } else if (hide.isAdded() && show.isAdded()) {
            rTransaction.hide(hide).show(show).commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old parent, because a view can have only one parent
        // and onCreateView returns this same view again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Both children come from static getInstance calls made with this fragment's SpringView, so
     * their recycleInstance runs here when this fragment ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LegFragment.recycleInstance();
        TakeFragment.recycleInstance();
    }

    /**
     * The action goes out as a broadcast through the host activity. Example: with tab 1 selected,
     * a pull-down sends only TAKE_REFRESH.
     */
    @Override
    public void onRefresh() {
        if(tab == 0){
            Intent intent = new Intent("com.bellerel.fastorder.LEG_REFRESH");
            getActivity().sendBroadcast(intent);
        }else{
            Intent intent = new Intent("com.bellerel.fastorder.TAKE_REFRESH");
            getActivity().sendBroadcast(intent);
        }

    }

    /**
     * Uses the same tab choice as onRefresh, with the LEG_LOAD and TAKE_LOAD actions.
     */
    @Override
    public void onLoadmore() {
        if(tab == 0){
            Intent intent = new Intent("com.bellerel.fastorder.LEG_LOAD");
            getActivity().sendBroadcast(intent);
        }else{
            Intent intent = new Intent("com.bellerel.fastorder.TAKE_LOAD");
            getActivity().sendBroadcast(intent);
        }
    }
}
