/*
 * Shows one store's details: a header with logo, rating, name, address, sales and notice, and
 * three tabs (food, evaluations, store info) backed by a ViewPager. initView builds the three
 * fragments and requests the store record by the id passed in the Intent. StoreInfoCallBack turns
 * the response into a Store and fills the header. It warns when the store's enter flag is 0, and
 * only then attaches the pager adapter and page listener. Tab clicks and page swipes both go
 * through reset() and then highlight one tab, which keeps the tab strip in step with the pager.
 * getStore() exposes the fetched record, and onDestroy recycles the three fragment instances.
 */
package com.bellerel.fastorder.Activities.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Home.PagerAdapter;
import com.bellerel.fastorder.Entity.Store.Store;
import com.bellerel.fastorder.Fragments.Store.EvaluateFragment;
import com.bellerel.fastorder.Fragments.Store.FoodFragment;
import com.bellerel.fastorder.Fragments.Store.StoreInfoFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Image.CustomImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is set and fields are bound by x.view().inject(this) in onCreate.
 */
@ContentView(R.layout.activity_store_detail)
public class StoreDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.iv_store_logo)
    private CustomImageView iv_store_logo;

    @ViewInject(R.id.rating_score)
    private RatingBar rating_store;

    /**
     * Bound to the view with id tv_food_name; initStore writes the store name here.
     */
    @ViewInject(R.id.tv_food_name)
    private TextView tv_store_name;

    /**
     * Bound to the view with id tv_store_name; initStore writes the combined restaurant and
     * address text here.
     */
    @ViewInject(R.id.tv_store_name)
    private TextView tv_store_address;

    @ViewInject(R.id.tv_month_sale)
    private TextView tv_month_sale;

    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;

    @ViewInject(R.id.tv_tab_food)
    private TextView tv_tab_food;

    @ViewInject(R.id.food_divide)
    private View food_divide;

    @ViewInject(R.id.tv_tab_evaluate)
    private TextView tv_tab_evaluate;

    @ViewInject(R.id.evaluate_divide)
    private View evaluate_divide;

    @ViewInject(R.id.tv_tab_storeinfo)
    private TextView tv_tab_storeinfo;

    @ViewInject(R.id.storeinfo_divide)
    private View storeinfo_divide;

    @ViewInject(R.id.pager_store)
    private ViewPager pager_store;


    /**
     * Warning shown when the loaded store has enter equal to 0; it only informs and does not close
     * the screen.
     */
    private SweetAlertDialog noEnterDialog;

    /**
     * Null until StoreInfoCallBack succeeds, so getStore() returns null before the data arrives.
     */
    private Store store;
    /**
     * List order fixes pager positions: 0 food, 1 evaluations, 2 store info, matching the
     * setCurrentItem values and the onPageSelected cases.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        // A recreated screen is not restored; the app closes all activities and relaunches from
        // its launcher intent.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }


    private void initView() {
        tv_title.setText("店铺详情");
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        // Read-only stars; the value comes only from the loaded store level.
        rating_store.setIsIndicator(true);

        noEnterDialog = new SweetAlertDialog(StoreDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
        noEnterDialog.setCancelable(false);
        noEnterDialog.setTitleText(ResourceManagerUtil.getString(R.string.un_enter_title));
        noEnterDialog.setContentText(ResourceManagerUtil.getString(R.string.un_enter_tip));
        noEnterDialog.setConfirmText("确定");
        noEnterDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                noEnterDialog.dismiss();
            }
        });

        fragments = new ArrayList<>();
        // Instances come from getInstance(); onDestroy calls the matching recycleInstance() for
        // each one.
        fragments.add(FoodFragment.getInstance());
        fragments.add(EvaluateFragment.getInstance());
        fragments.add(StoreInfoFragment.getInstance());

        // Read as a String, matching actionStart; a missing extra is concatenated as the text
        // "null" into the request path.
        String storeId = getIntent().getStringExtra("storeId");
        // No adapter is set yet, so the pager stays empty until this request succeeds.
        HttpUtil.getInstance().get("/store/info/" + storeId, null, new StoreInfoCallBack());
    }

    /**
     * 设置初始化数据
     *
     * @param store
     */
    private void initStore(Store store) {
        // Each header field is applied only when non-null, so missing values keep the layout's
        // defaults.
        if (store.getName() != null) {
            tv_store_name.setText(store.getName());
        }

        if (store.getLevel() != null) {
            rating_store.setRating(Float.valueOf(store.getLevel()));
        }

        if (store.getSales() != null) {
            tv_month_sale.setText("销量" + store.getSales());
        }

        // Restaurant and address detail are joined with no separator, e.g. "A" and "B" give "AB";
        // if both are null the empty string clears the view.
        String storeAddress = "";
        if (store.getRestaurant() != null) {
            storeAddress += store.getRestaurant();
        }
        if (store.getAddressdetail() != null) {
            storeAddress += (store.getAddressdetail());
        }
        tv_store_address.setText(storeAddress);

        if (store.getNotice() != null) {
            tv_notice.setText(store.getNotice());
        }

        if (store.getLogoUrl() != null) {
            OSSImageUtil.getInstance().bindImage(this, null, store.getLogoUrl(), iv_store_logo);
        }
    }

    /**
     * xUtils routes clicks on the back button and the three tab containers here.
     */
    @Event({R.id.rl_title_back, R.id.rl_tab_food, R.id.rl_tab_evaluate, R.id.rl_tab_storeinfo})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_tab_food:
                // Once the page listener is registered, setCurrentItem also fires onPageSelected,
                // which applies the same highlight, so both paths must keep the same index-to-tab
                // mapping.
                reset();
                tv_tab_food.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                food_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

                pager_store.setCurrentItem(0);
                break;

            case R.id.rl_tab_evaluate:
                reset();
                tv_tab_evaluate.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                evaluate_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

                pager_store.setCurrentItem(1);
                break;

            case R.id.rl_tab_storeinfo:
                reset();
                tv_tab_storeinfo.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                storeinfo_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));

                pager_store.setCurrentItem(2);
                break;
        }
    }


    /**
     * Returns all three tabs to the unselected look, text txt_main and a white divider, before the
     * caller highlights one tab.
     */
    private void reset() {
        tv_tab_food.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        food_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));

        tv_tab_evaluate.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        evaluate_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));

        tv_tab_storeinfo.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        storeinfo_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Handles swipes, and also tab clicks once the listener is attached, highlighting the tab for
     * the new position; positions outside 0–2 leave every tab unselected.
     */
    @Override
    public void onPageSelected(int position) {
        reset();

        switch (position) {
            case 0:
                tv_tab_food.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                food_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;

            case 1:
                tv_tab_evaluate.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                evaluate_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;

            case 2:
                tv_tab_storeinfo.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                storeinfo_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Opens the screen for a store id passed as a String, which initView reads back under the same
     * key.
     */
    public static void actionStart(Context context, String storeId) {
        Intent intent = new Intent(context, StoreDetailActivity.class);
        intent.putExtra("storeId", storeId);
        context.startActivity(intent);
    }


    /**
     * 获取店铺信息回调，成功后初始化店铺数据并设置页面适配器
     */
    private class StoreInfoCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i("获取店铺信息" + result);
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {

                String dataJson = JsonUtils.objectToJson(jsonResult.getData());
                store = JsonUtils.jsonToPojo(dataJson, Store.class);

                initStore(store);

                // A store with enter equal to 0 still loads fully; the dialog is only a notice on
                // top.
                if (store.getEnter() == 0) {
                    noEnterDialog.show();
                }

                // The adapter and page listener are attached only here, after the store is known,
                // so the fragments are created once the data exists.
                pager_store.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
                pager_store.addOnPageChangeListener(StoreDetailActivity.this);
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }


    public Store getStore() {
        return store;
    }

    @Override
    protected void onDestroy() {
        // Recycles the fragments obtained with getInstance() in initView, after the superclass
        // teardown.
        super.onDestroy();
        FoodFragment.recycleInstance();
        EvaluateFragment.recycleInstance();
        StoreInfoFragment.recycleInstance();
    }


}
