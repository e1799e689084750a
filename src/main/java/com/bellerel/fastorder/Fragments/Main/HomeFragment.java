/*
 * Shows the app's home screen: a banner slider, a four-column grid of store categories and a paged
 * store list for the school saved under the "university" preference. initView builds the view
 * once, starts the first store, category and banner requests, starts location updates and
 * registers a screen-state receiver. The store list is filled in one of three modes, by sort
 * order, by classify value or by canteen, and every mode shares one page counter and one result
 * list. Each mode change or reload clears that list and starts again at page 1. Pull-to-refresh
 * and load-more come from the SpringView, and each answer returns in a callback that first checks
 * that the fragment is still attached.
 */
package com.bellerel.fastorder.Fragments.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bellerel.fastorder.Activities.Home.CollegeSelectActivity;
import com.bellerel.fastorder.Activities.Home.RubFoodActivity;
import com.bellerel.fastorder.Activities.Home.SearchStoreActivity;
import com.bellerel.fastorder.Activities.Home.StoreSortActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Activities.WebActivity;
import com.bellerel.fastorder.Adapter.Home.CantinRVAdapter;
import com.bellerel.fastorder.Adapter.Home.OrderWheelAdapter;
import com.bellerel.fastorder.Adapter.Home.StoreClassifyWheelAdapter;
import com.bellerel.fastorder.Adapter.Home.StoreRVAdapter;
import com.bellerel.fastorder.Adapter.Home.StoreSortRVAdapter;
import com.bellerel.fastorder.Entity.APP.Bannner;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Entity.OrderUtil;
import com.bellerel.fastorder.Entity.Store.Sort;
import com.bellerel.fastorder.Entity.Store.Store;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.Local.APSUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
import com.bellerel.fastorder.Widget.Fresh.DefaultHeader;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.Picker.GridSelectPicker;
import com.bellerel.fastorder.Widget.Picker.NamePicker;
import com.bellerel.fastorder.Widget.Slider.MyDefaultSliderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Builds its view through xUtils injection from the fg_home layout. It is its own slider click
 * listener and SpringView refresh/load listener.
 */
@ContentView(R.layout.fg_home)
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, SpringView.OnFreshListener {
    /**
     * Holds the one shared instance. getInstance creates it on first use and recycleInstance drops
     * it.
     */
    private static HomeFragment fragment;
    /**
     * Keeps the injected view so that later onCreateView calls return it instead of inflating and
     * running initView again.
     */
    private View view;

    @ViewInject(R.id.sl_ad)
    private SliderLayout sl_ad;
    @ViewInject(R.id.tv_filter)
    private TextView tv_filter;
    @ViewInject(R.id.tv_classify)
    private TextView tv_classify;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.sv_home)
    private SpringView sv_home;
    @ViewInject(R.id.rv_store)
    private RecyclerView rv_store;
    @ViewInject(R.id.rv_store_sort)
    private RecyclerView rv_store_sort;
    @ViewInject(R.id.tv_university)
    private TextView tv_university;

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Gets every slider view built by BannerCallBack and is never cleared, so it holds the views
     * from every banner load until onDestroy recycles them.
     */
    private List<MyDefaultSliderView> sliderViews;
    private List<Bannner> banners;
    /**
     * The same list object is handed to storeRVAdapter. It is changed in place with clear and add,
     * then the adapter is notified, and is never replaced.
     */
    private List<Store> stores;
    private StoreRVAdapter<MainActivity> storeRVAdapter;
    /**
     * An empty list means the classify values are not loaded yet. The classify menu tap fetches
     * them first.
     */
    private List<Dictionary> classifies;
    /**
     * Canteen choices for the current school. An empty list makes the filter tap fetch them first,
     * and a school change clears and refetches it.
     */
    private List<Dictionary> cantins;
    private List<OrderUtil> orders;
    /**
     * Shared with sortRVAdapter. StoreSortCallBack fills it from the server and then adds one
     * local entry at the end.
     */
    private List<Sort> sorts;
    private CantinRVAdapter cantinRVAdapter;
    private StoreSortRVAdapter sortRVAdapter;

    /**
     * Modal progress dialog. It is shown while the classify or canteen list loads and dismissed by
     * their callbacks.
     */
    private SweetAlertDialog dialog;
    /**
     * The canteen committed in the filter picker. An empty value means none is chosen, and it is
     * passed to CantinRVAdapter as the preselected item.
     */
    private String select_canteen = "";
    private int get_store_type = 1; //获取店铺模式：1 排序 2 分类 3 筛选
    private String classify = "";
    /**
     * One of the orderConst values 0 to 3 from the orders list. It is sent as the "order"
     * parameter in mode 1.
     */
    private byte order = 0;
    /**
     * A 1-based page number shared by all three modes. Mode changes and refresh set it to 1,
     * onLoadmore raises it, and StoreCallBack lowers it again after a failed page above 1.
     */
    private int page = 1;
    /**
     * Rows asked for per page. With page 3 the server is asked for rows 41 to 60.
     */
    private static final int STORE_ROWS = 20;

    /**
     * Read from preferences in initView and replaced in onActivityResult. It is sent with every
     * store, banner and canteen request.
     */
    private String university;

    /**
     * Creates the instance on the first call and returns that same object until recycleInstance
     * clears it.
     */
    public static HomeFragment getInstance() {
        if (fragment == null) {
            fragment = new HomeFragment();
        }
        return fragment;
    }

    /**
     * After this, the next getInstance builds a new fragment, and the new fragment inflates and
     * initializes its own view.
     */
    public static void recycleInstance() {
        if (fragment != null) {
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
        // The view is built only once. onDestroyView takes it out of its parent so that it can be
        // returned here again.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    /**
     * Runs once, right after injection, because it needs the injected views. It sets up the lists
     * and adapters before the first requests, so that the callbacks always find them in place.
     */
    private void initView() {
        // If no school has been saved, this is an empty string, and that empty value is sent in
        // the requests.
        university = SharedPreferencesUtil.getData("university", "");

        sliderViews = new ArrayList<>();
        // The dialog is bound to the current activity and reused for both the classify load and
        // the canteen load.
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        classifies = new ArrayList<>();
        cantins = new ArrayList<>();
        orders = new ArrayList<>();

        //设置排序方式
        orders.add(new OrderUtil((byte) 0, "智能排序"));
        orders.add(new OrderUtil((byte) 1, "销量最高"));
        orders.add(new OrderUtil((byte) 2, "价格最低"));
        orders.add(new OrderUtil((byte) 3, "评分最高"));

        stores = new ArrayList<>();
        // The adapter gets the stores list itself, so it must be notified after every change to
        // that list.
        storeRVAdapter = new StoreRVAdapter<MainActivity>(getActivity(), stores);
        storeRVAdapter.setOnItemClickListener(new StoreItemListener());
        rv_store.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_store.setAdapter(storeRVAdapter);

        sorts = new ArrayList<>();
        // Four columns. SortItemListener maps positions 0 to 3 of this grid to screens.
        rv_store_sort.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        sortRVAdapter = new StoreSortRVAdapter(getActivity(), sorts);
        sortRVAdapter.setOnItemClickListener(new SortItemListener());
        rv_store_sort.setAdapter(sortRVAdapter);

        banners = new ArrayList<>();

        // Pulling down calls onRefresh, and pulling up at the end calls onLoadmore. StoreCallBack
        // ends both indicators through onFinishFreshAndLoad.
        sv_home.setType(SpringView.Type.FOLLOW);
        sv_home.setListener(this);
        sv_home.setHeader(new DefaultHeader(getActivity()));
        sv_home.setFooter(new DefaultFooter(getActivity()));

        //初始化地区
        tv_university.setText(university);

        // First load: sort mode, default order 0, page 1.
        stores.clear();
        page = 1;
        get_store_type = 1;
        order = 0;
        // The byte cast picks the sort-order overload. Java does not narrow an int literal to byte
        // when choosing an overload, so a plain 0 would not compile here.
        getShop((byte) 0, university, page);
        Toast.makeText(getActivity(), "当前：" + university, Toast.LENGTH_SHORT).show();

        //启动地图定位
        APSUtil.getLocation(new MyLocationListener());

        //注册广播监听屏幕
        IntentFilter filter = new IntentFilter();
        // Three screen actions are registered, but ScreenReceiver only acts on ACTION_SCREEN_OFF.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        receiver = new ScreenReceiver();
        getActivity().registerReceiver(receiver, filter);

        // Category and banner requests start together with the store request. Their callbacks fill
        // sorts and the slider separately, in whatever order they come back.
        HttpUtil.getInstance().get("/customer/home/sorts/1", null, new StoreSortCallBack());
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        HttpUtil.getInstance().get("/app/banners", params, new BannerCallBack());
    }

    /*************************获取商铺列表信息*************************/

    private void getShop(byte order, String university, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(STORE_ROWS));
        params.put("order", String.valueOf(order));
        HttpUtil.getInstance().get("/customer/home/recom", params, new StoreCallBack(page));
    }

    /**
     * Mode 2 request. The chosen classify value is sent as the "classify" parameter.
     */
    private void getShop(String classify, String university, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(STORE_ROWS));
        params.put("classify", classify);
        HttpUtil.getInstance().get("/customer/home/recom/classify", params, new StoreCallBack(page));
    }

    /**
     * Mode 3 request. The canteen is sent as the "restaurant" parameter, and it may be empty when
     * none has been chosen.
     */
    private void getShopByFilter(String canteen, String university, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(STORE_ROWS));
        params.put("restaurant", canteen);
        HttpUtil.getInstance().get("/customer/home/recom/filter", params, new StoreCallBack(page));
    }

    /**
     * xUtils routes taps on the five listed views here, and the view id picks the action.
     */
    @Event({R.id.rl_classify, R.id.rl_order, R.id.rl_filter, R.id.iv_local, R.id.rl_search_shop})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_local:
                // The chosen school comes back through onActivityResult with request code
                // GET_UNIVERSITY.
                CollegeSelectActivity.actionStart(getActivity(), university, MainActivity.GET_UNIVERSITY, this);
                break;
            case R.id.rl_search_shop:
                SearchStoreActivity.actionStart(getActivity());
                break;
            case R.id.rl_order:
                showOrderPicker();
                break;
            case R.id.rl_classify:
                // On the first tap the picker cannot open yet. ClassifyCallBack fills the list,
                // dismisses the dialog and opens the picker itself. If the load fails, the list
                // stays empty and the next tap tries again.
                if (classifies.isEmpty()) {
                    getClassifies();
                    dialog.show();
                } else {
                    showClassifyPicker();
                }
                break;
            case R.id.rl_filter:
                if (cantins.isEmpty()) {
                    // Passing true makes CantinCallBack open the picker once the canteens arrive.
                    getCantins(true);
                    dialog.show();
                } else {
                    showCantinPicker();
                }
                break;
        }
    }

    /**
     * Shows the order wheel. Cancel only closes it. OK makes the selected order the new mode-1
     * query and reloads from page 1.
     */
    private void showOrderPicker() {
        final NamePicker<OrderUtil> picker = new NamePicker<OrderUtil>(getActivity(), new OrderWheelAdapter(getActivity(), orders));
        picker.setData(orders);
        picker.showDialog();
        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.cancelDialog();

                // resetMenu sets all three labels back to their defaults before this one is
                // colored, so only the active mode stays highlighted.
                resetMenu();
                tv_order.setTextColor(ResourceManagerUtil.getColor(R.color.main));

                stores.clear();
                storeRVAdapter.notifyDataSetChanged();
                page = 1;
                get_store_type = 1;
                // getData gives the entry selected on the wheel. Its constant becomes the order
                // used by later load-more calls.
                order = picker.getData().getOrderConst();
                tv_order.setText(picker.getData().getOrderName());
                getShop(order, university, page);
            }
        });
        picker.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.cancelDialog();
            }
        });
    }

    /**
     * Same flow as the order picker, but in mode 2. The selected value is both the query and the
     * label text.
     */
    private void showClassifyPicker() {
        final NamePicker<Dictionary> picker = new NamePicker<Dictionary>(getActivity(), new StoreClassifyWheelAdapter(getActivity(), classifies));
        picker.setData(classifies);
        picker.showDialog();
        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.cancelDialog();

                resetMenu();
                tv_classify.setTextColor(ResourceManagerUtil.getColor(R.color.main));

                stores.clear();
                storeRVAdapter.notifyDataSetChanged();
                page = 1;
                get_store_type = 2;
                classify = picker.getData().getDicValue();
                tv_classify.setText(picker.getData().getDicValue());
                getShop(classify, university, page);
            }
        });
        picker.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.cancelDialog();
            }
        });
    }

    /**
     * A new adapter is built on each opening, preselected with the committed canteen. Taps in the
     * grid only change the adapter's selection. Nothing is committed until OK, so Cancel leaves
     * select_canteen and the list as they were.
     */
    private void showCantinPicker() {
        cantinRVAdapter = new CantinRVAdapter(getActivity(), cantins, select_canteen);
        final GridSelectPicker gridSelectPicker = new GridSelectPicker(getActivity(), cantinRVAdapter, new CantinItemListener());
        gridSelectPicker.showDialog();
        gridSelectPicker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSelectPicker.cancelDialog();

                resetMenu();
                tv_filter.setTextColor(ResourceManagerUtil.getColor(R.color.main));

                stores.clear();
                storeRVAdapter.notifyDataSetChanged();
                page = 1;
                get_store_type = 3;
                // The adapter's current selection becomes the committed canteen for this and later
                // load-more requests.
                select_canteen = cantinRVAdapter.getCanteen();
                getShopByFilter(select_canteen, university, page);
            }
        });
        gridSelectPicker.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridSelectPicker.cancelDialog();
            }
        });
    }


    /*************************辅助方法*************************/
    private void resetMenu() {
        // Restores the color and default text of all three menu labels. Callers then highlight the
        // one that matches the new mode.
        tv_classify.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_order.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_filter.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));

        tv_classify.setText("分类");
        tv_order.setText("排序");
        tv_filter.setText("筛选");
    }

    /**
     * The answer is handled by ClassifyCallBack, which also opens the classify picker.
     */
    private void getClassifies() {

        HttpUtil.getInstance().get("/app/classify", null, new ClassifyCallBack());
    }

    /**
     * isShow decides whether the callback opens the canteen picker: true from a menu tap, false
     * for the silent reload after a school change.
     */
    private void getCantins(boolean isShow) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        HttpUtil.getInstance().get("/app/cantin", params, new CantinCallBack(isShow));
    }

    /*************************监听器*************************/
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The cast holds because BannerCallBack only registers this fragment as click listener on
        // MyDefaultSliderView instances that have a non-empty banner URL.
        MyDefaultSliderView myDefaultSliderView = (MyDefaultSliderView) slider;
        LogUtil.i("广告地址：" + myDefaultSliderView.getBanner_url());

        WebActivity.actionStart(getActivity(), myDefaultSliderView.getBanner_url(), "");
    }

    /**
     * Opens the store detail screen for the tapped row. The position indexes stores, which is the
     * list the adapter shows.
     */
    private class StoreItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StoreDetailActivity.actionStart(getActivity(), String.valueOf(stores.get(position).getId()));
        }
    }

    /**
     * The first three grid positions open the sort screen with that server category. Position 3
     * opens RubFoodActivity, and any later position does nothing. The local entry that
     * StoreSortCallBack adds at the end only sits at position 3 when the server sends three
     * categories.
     */
    private class SortItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 3) {
                StoreSortActivity.actionStart(getActivity(), sorts.get(position), university);
            } else if (position == 3) {
                RubFoodActivity.actionStart(getActivity());
            }
        }
    }

    /**
     * Moves the grid highlight to the tapped canteen and redraws. The choice is only committed
     * when the picker's OK button is pressed.
     */
    private class CantinItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cantinRVAdapter.setCanteen(cantins.get(position).getDicValue());
            cantinRVAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GET_UNIVERSITY is the request code passed to CollegeSelectActivity in getEvent. Its
        // RESULT_OK carries the chosen school in the "school" extra.
        if (requestCode == MainActivity.GET_UNIVERSITY) {
            switch (resultCode) {
                case CollegeSelectActivity.RESULT_OK:
                    // The school is saved first and then read back, so the field and label always
                    // show the value now stored.
                    SharedPreferencesUtil.putData("university", data.getStringExtra("school"));
                    university = SharedPreferencesUtil.getData("university", "");
                    tv_university.setText(university);

                    // A new school starts over: sort mode with order 0, page 1, default menu
                    // labels and new banners.
                    stores.clear();
                    storeRVAdapter.notifyDataSetChanged();
                    page = 1;
                    get_store_type = 1;
                    order = 0;
                    getShop((byte) 0, university, page);
                    Toast.makeText(getActivity(), "当前：" + university, Toast.LENGTH_SHORT).show();
                    resetMenu();

                    Map<String, String> params = new HashMap<>();
                    params.put("university", university);
                    HttpUtil.getInstance().get("/app/banners", params, new BannerCallBack());

                    // The committed canteen and canteen list belong to the old school. The list is
                    // refetched without opening the picker. If that fetch fails, the empty list
                    // makes the next filter tap fetch it again.
                    select_canteen = "";
                    cantins.clear();
                    getCantins(false);

                    //清除原有地址信息
                    SharedPreferencesUtil.putData("address_detail", "");
                    SharedPreferencesUtil.putData("target", "");

                    //通知刷新地址信息
                    Intent intent1 = new Intent("com.bellerel.fastorder.TAKE_REFRESH");
                    getActivity().sendBroadcast(intent1);

                    //清除跑腿信息
                    SharedPreferencesUtil.putData("leg_address", "");
                    SharedPreferencesUtil.putData("leg_origin", "");
                    SharedPreferencesUtil.putData("leg_address_hide", "");
                    //通知刷新跑腿地址信息
                    Intent intent2 = new Intent("com.bellerel.fastorder.LEG_REFRESH");
                    getActivity().sendBroadcast(intent2);

                    break;
            }
        }
    }

    @Override
    public void onLoadmore() {
        // The page is increased before the request, and a failed answer steps it back. The branch
        // follows the mode of the last full reload, and any value other than 1 or 2 goes to the
        // canteen filter.
        page++;
        if (get_store_type == 1) {
            getShop(order, university, page);
        } else if (get_store_type == 2) {
            getShop(classify, university, page);
        } else {
            getShopByFilter(select_canteen, university, page);
        }
    }

    @Override
    public void onRefresh() {
        stores.clear();
        storeRVAdapter.notifyDataSetChanged();
        page = 1;
        get_store_type = 1;
        order = 0;
        getShop((byte) 0, university, page);
        resetMenu();

        HttpUtil.getInstance().get("/customer/home/sorts/1", null, new StoreSortCallBack());
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        HttpUtil.getInstance().get("/app/banners", params, new BannerCallBack());

        select_canteen = "";
    }

    @Override
    public void onDestroy() {
        //停止定位
        APSUtil.stopLocation();

        sl_ad.stopAutoCycle();
        sl_ad.removeAllSliders();
        // Each slider view built during the fragment's life is recycled, including ones from older
        // banner loads that were already removed from the slider.
        for (int i = 0; i < sliderViews.size(); i++) {
            sliderViews.get(i).recycle();
        }
        super.onDestroy();
        //注销广播
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }
    }

    /**
     * Handles one store page. The page field is the page this request asked for and hides the
     * fragment's page field, so the rollback has to go through HomeFragment.this.
     */
    private class StoreCallBack implements Callback.CommonCallback<String> {
        private int page;

        public StoreCallBack(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(String s) {
            // An answer that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            LogUtil.i("获取店铺结果：" + s);
            // Ends the refresh or load-more indicator on every attached answer, whether it
            // succeeds or fails.
            sv_home.onFinishFreshAndLoad();
            JsonResult result = JsonResult.format(s);
            if (result.getStatus() == 200) {
                List<Store> list = JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), Store.class);
                // An empty page above 1 means the list has run out and what is shown stays. An
                // empty first page clears the list, so nothing from the previous mode remains.
                if (list.isEmpty()) {
                    if (page > 1) {
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        stores.clear();
                        storeRVAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The fetched page is passed to ListUtil.addconvertList together with stores,
                    // and then the adapter is redrawn.
                    ListUtil.addconvertList(stores, list);
                    storeRVAdapter.notifyDataSetChanged();
                }

            } else {
                // The counter is only stepped back for a load-more page. For example, a load-more
                // moves page from 2 to 3 and the request fails, so page goes back to 2 and the
                // next pull asks for page 3 again. A failed first page leaves page at 1.
                if (page > 1) {
                    HomeFragment.this.page--;
                }
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (getActivity() == null) {
                return;
            }
            sv_home.onFinishFreshAndLoad();
            if (page > 1) {
                HomeFragment.this.page--;
            }
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Rebuilds the slider from the banner list. All old slides are removed first, so a reload
     * replaces the banners instead of adding more.
     */
    private class BannerCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String s) {
            // An answer that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            LogUtil.i("广告轮播信息：" + s);
            JsonResult result = JsonResult.format(s);
            if (result.getStatus() == 200) {
                sl_ad.removeAllSliders();
                ListUtil.reconvertList(banners, JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), Bannner.class));
                for (int i = 0; i < banners.size(); i++) {
                    // A banner with a URL gets this fragment as its click listener. A banner
                    // without one gets an empty URL and no listener, so tapping it does nothing.
                    if (!StringUtils.isEmpty(banners.get(i).getBannerUrl())) {
                        MyDefaultSliderView defaultSliderView = new MyDefaultSliderView(getActivity());
                        defaultSliderView.setBannerUrl(banners.get(i).getBannerUrl())
                                .setOnSliderClickListener(HomeFragment.this);
                        defaultSliderView.loadImage(banners.get(i).getLogoUrl());
                        sliderViews.add(defaultSliderView);
                        sl_ad.addSlider(defaultSliderView);
                    } else {
                        MyDefaultSliderView defaultSliderView = new MyDefaultSliderView(getActivity());
                        defaultSliderView.setBannerUrl("");
                        defaultSliderView.loadImage(banners.get(i).getLogoUrl());
                        sliderViews.add(defaultSliderView);
                        sl_ad.addSlider(defaultSliderView);
                    }

                }

            } else {
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (getActivity() == null) {
                return;
            }
            LogUtil.e(throwable.toString());
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Dismisses the progress dialog, stores the classify values and opens the picker. After an
     * error or a non-200 status the list stays as it was, so the next tap loads it again.
     */
    private class ClassifyCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String s) {
            // An answer that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            LogUtil.i("获取店铺类别：" + s);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult result = JsonResult.format(s);
            if (result.getStatus() == 200) {

                ListUtil.reconvertList(classifies, JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), Dictionary.class));
                showClassifyPicker();

            } else {
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (getActivity() == null) {
                return;
            }
            LogUtil.e(throwable.toString());
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * isShow is fixed per request by getCantins. It decides whether a successful load goes
     * straight into showCantinPicker.
     */
    private class CantinCallBack implements Callback.CommonCallback<String> {
        private boolean isShow;

        public CantinCallBack(boolean isShow) {
            this.isShow = isShow;
        }

        @Override
        public void onSuccess(String s) {
            // An answer that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            LogUtil.i("获取餐厅食堂：" + s);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult result = JsonResult.format(s);
            if (result.getStatus() == 200) {

                ListUtil.reconvertList(cantins, JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), Dictionary.class));
                if (isShow) {
                    showCantinPicker();
                }

            } else {
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (getActivity() == null) {
                return;
            }
            LogUtil.e(throwable.toString());
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Unlike the other callbacks, this one shows the exception text instead of a fixed
            // message.
            Toast.makeText(getActivity(), throwable.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Fills the category grid from the server list, then adds one entry that carries only a name.
     * SortItemListener treats position 3 as that entry's slot.
     */
    private class StoreSortCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String s) {
            // An answer that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            LogUtil.i("获取店铺分类：" + s);
            JsonResult result = JsonResult.format(s);
            if (result.getStatus() == 200) {

                ListUtil.reconvertList(sorts, JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), Sort.class));
                Sort sort = new Sort();
                sort.setSortName("抢饭");
                sorts.add(sort);
                sortRVAdapter.notifyDataSetChanged();

            } else {
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (getActivity() == null) {
                return;
            }
            LogUtil.e(throwable.toString());
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Sends the latitude and longitude of each location update to the server. The answer is only
     * logged, and errors are ignored.
     */
    private class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            Map<String, String> params = new HashMap<>();
            params.put("latitude", String.valueOf(aMapLocation.getLatitude()));
            params.put("longitude", String.valueOf(aMapLocation.getLongitude()));

            HttpUtil.getInstance().post("/customer/coordinate/update", params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.i(s);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Stops location updates when the screen turns off. The screen-on and user-present actions it
     * also receives cause no action here, so updates stay stopped.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {//锁屏
                //停止定位
                APSUtil.stopLocation();
            }
        }
    }
}
