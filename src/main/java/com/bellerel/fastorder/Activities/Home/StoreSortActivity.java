/*
 * Shows the stores of one store category passed in through actionStart, loading them from the
 * server page by page and letting the user narrow them by sort order, by store classification or
 * by canteen. Each of the three menus opens a picker. Confirming a picker clears the list, resets
 * page to 1, records the mode in get_store_type and requests page 1 from that mode's endpoint.
 * Pull-to-refresh returns to the default order, while load-more raises page and repeats the
 * current mode's request. The classification and canteen lists are fetched on first use and then
 * reused.
 */
package com.bellerel.fastorder.Activities.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Adapter.Home.CantinRVAdapter;
import com.bellerel.fastorder.Adapter.Home.OrderWheelAdapter;
import com.bellerel.fastorder.Adapter.Home.StoreClassifyWheelAdapter;
import com.bellerel.fastorder.Adapter.Home.StoreRVAdapter;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Entity.OrderUtil;
import com.bellerel.fastorder.Entity.Store.Sort;
import com.bellerel.fastorder.Entity.Store.Store;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
import com.bellerel.fastorder.Widget.Fresh.DefaultHeader;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.Picker.GridSelectPicker;
import com.bellerel.fastorder.Widget.Picker.NamePicker;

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
 * <p>
 * Description:店铺分类页面
 * </p>
 */
@ContentView(R.layout.activity_sort_store)
public class StoreSortActivity extends BaseActivity implements SpringView.OnFreshListener {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.tv_classify)
    private TextView tv_classify;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.tv_filter)
    private TextView tv_filter;
    @ViewInject(R.id.rv_store)
    private RecyclerView rv_store;
    @ViewInject(R.id.sv_sort_store)
    private SpringView sv_sort_store;

    /**
     * Category taken from the "sort" extra. Its id is sent as sortId on every store request, and
     * its name becomes the screen title.
     */
    private Sort sort;
    /**
     * Backing list of storeRVAdapter. It is cleared before every page-1 request and filled by
     * StoreCallBack, so its positions match the rows on screen.
     */
    private List<Store> stores;
    private StoreRVAdapter<StoreSortActivity> storeRVAdapter;

    /**
     * Stays empty until ClassifyCallBack fills it. While it is empty, tapping the classify menu
     * starts a fetch instead of opening the picker.
     */
    private List<Dictionary> classifies;
    /**
     * Filled by CantinCallBack. While it is empty, tapping the filter menu starts a fetch instead
     * of opening the picker.
     */
    private List<Dictionary> cantins;

    /**
     * Fixed order choices built in initView. The selected entry's constant, 0 to 3, is sent as the
     * order parameter.
     */
    private List<OrderUtil> orders;

    /**
     * Sent as rows on every store request, so each page asks for 20 stores.
     */
    private static final int STORE_ROWS = 20;

    /**
     * onLoadmore reads this to pick the endpoint for the next page. Any value other than 1 or 2
     * falls through to the canteen filter.
     */
    private int get_store_type = 1;//1:默认方式获取店铺（智能排序、销量最高、评分最高、价格最低），2:分类获取店铺，3:筛选获取店铺

    private String classify = ""; //分类筛选,根据店铺分类
    private byte order = 0; //排序方式，根据店铺销量、评价等
    /**
     * Number of the last requested page. onLoadmore raises it before its request, and it is set
     * back to 1 whenever the list is rebuilt.
     */
    private int page = 1; //分页
    private String select_canteen = ""; //选择的餐厅，根据食堂筛选取得店铺

    /**
     * xUtils binds the listed ids to this method. For classify and filter, the first tap starts a
     * fetch and shows the progress dialog; the callback then dismisses it and opens the picker,
     * and later taps reuse the cached list.
     */
    @Event(value = {R.id.rl_title_back, R.id.rl_order, R.id.rl_classify, R.id.rl_filter, R.id.iv_local})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_order:
                showOrderPicker();
                //排序方式
                break;
            case R.id.rl_classify:

                if (classifies.isEmpty()) {
                    getClassifies();
                    dialog.show();
                } else {
                    showClassifyPicker();
                }

                break;
            case R.id.rl_filter:
                if (cantins.isEmpty()) {
                    getCantins(true);
                    dialog.show();
                } else {
                    showCantinPicker();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A non-null bundle means the system is recreating this activity. The code then calls
        // AppExit and starts the package's launch activity in a new task instead of restoring
        // state.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private SweetAlertDialog dialog;

    private void initView() {
        // actionStart puts both extras. sort must be present, because its name is read right below
        // for the title.
        sort = (Sort) getIntent().getExtras().getSerializable("sort");
        university = getIntent().getStringExtra("university");

        stores = new ArrayList<>();
        storeRVAdapter = new StoreRVAdapter<>(this, stores);
        storeRVAdapter.setOnItemClickListener(new StoreItemListener());
        rv_store.setLayoutManager(new LinearLayoutManager(this));
        rv_store.setAdapter(storeRVAdapter);

        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText(sort.getSortName());
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        // A match with the brand constant sets the static isBrand flag, which other classes can
        // read until onDestroy clears it.
        if (sort.getSortName().equals(brand)) {
            isBrand = true;
        }

        // Cannot be cancelled by the user. Only ClassifyCallBack or CantinCallBack dismisses it.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        classifies = new ArrayList<>();
        cantins = new ArrayList<>();
        orders = new ArrayList<>();
        // The constants 0 to 3 mean smart sorting, highest sales, lowest price and highest rating.
        // 0 is also the order used by the first load and by onRefresh.
        orders.add(new OrderUtil((byte) 0, "智能排序"));
        orders.add(new OrderUtil((byte) 1, "销量最高"));
        orders.add(new OrderUtil((byte) 2, "价格最低"));
        orders.add(new OrderUtil((byte) 3, "评分最高"));

        // This activity is the listener, so a pull-down calls onRefresh and a pull-up calls
        // onLoadmore.
        sv_sort_store.setType(SpringView.Type.FOLLOW);
        sv_sort_store.setListener(this);
        sv_sort_store.setHeader(new DefaultHeader(this));
        sv_sort_store.setFooter(new DefaultFooter(this));

        // The first load uses order 0 and page 1, which matches the starting get_store_type of 1.
        getShop(order, university, page);
    }

    private String university;

    /**
     * 获取食堂餐厅进行筛选
     */
    private void getCantins(final boolean isShow) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        HttpUtil.getInstance().get("/app/cantin", params, new CantinCallBack(isShow));
    }

    /**
     * 获取店铺分类
     */
    private void getClassifies() {
        // Sends no parameters, unlike the canteen and store requests, which all carry university.
        HttpUtil.getInstance().get("/app/classify", null, new ClassifyCallBack());
    }

    /**
     * 显示排序方式选择
     */
    private void showOrderPicker() {
        // The OK handler reads the selected OrderUtil: its constant becomes order and its name
        // replaces the menu label.
        final NamePicker picker = new NamePicker<>(this, new OrderWheelAdapter(this, orders));
        picker.setData(orders);
        picker.showDialog();
        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.cancelDialog();
                // resetMenu first restores all three labels and colors, so only the chosen menu
                // ends up highlighted.
                resetMenu();
                tv_order.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                // Clearing before the request keeps page 1 of the new mode from being added after
                // rows from the old mode.
                stores.clear();
                storeRVAdapter.notifyDataSetChanged();
                page = 1;
                get_store_type = 1;
                // Example: picking 价格最低 sets order to 2, which getShop sends as order=2 to
                // /store/sorts.
                order = ((OrderUtil) picker.getData()).getOrderConst();
                tv_order.setText(((OrderUtil) picker.getData()).getOrderName());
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
     * 显示店铺分类选择
     */
    private void showClassifyPicker() {

        final NamePicker picker = new NamePicker<>(this, new StoreClassifyWheelAdapter(this, classifies));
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

                // The classification's dicValue is both the request value and the new label.
                // Because classify is a String, the call resolves to the overload that hits
                // /store/sorts/classify.
                classify = ((Dictionary) picker.getData()).getDicValue();
                tv_classify.setText(((Dictionary) picker.getData()).getDicValue());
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

    private CantinRVAdapter cantinRVAdapter;

    /**
     * 显示餐厅选择
     */
    private void showCantinPicker() {

        // A new adapter is built each time the picker opens and is seeded with the last confirmed
        // canteen. Keeping it in a field lets CantinItemListener update this same adapter.
        cantinRVAdapter = new CantinRVAdapter(this, cantins, select_canteen);

        final GridSelectPicker gridSelectPicker = new GridSelectPicker(this, cantinRVAdapter, new CantinItemListener());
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
                // Only the adapter's canteen at the moment of OK is applied. Taps followed by
                // cancel leave select_canteen unchanged.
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

    /**
     * 根据分类获取店铺
     */
    private void getShop(byte order, String university, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        params.put("sortId", String.valueOf(sort.getId()));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(STORE_ROWS));
        params.put("order", String.valueOf(order));
        // StoreCallBack keeps this page number, so the reply is judged against the page that was
        // requested, even if the field has changed by then.
        HttpUtil.getInstance().get("/store/sorts", params, new StoreCallBack(page));
    }

    private void getShop(String classify, String university, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        params.put("sortId", String.valueOf(sort.getId()));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(STORE_ROWS));
        params.put("classify", classify);
        HttpUtil.getInstance().get("/store/sorts/classify", params, new StoreCallBack(page));
    }

    /**
     * The canteen is sent as restaurant. After onRefresh it is an empty string.
     */
    private void getShopByFilter(String canteen, String university, int page) {
        Map<String, String> params = new HashMap<>();
        params.put("university", university);
        params.put("sortId", String.valueOf(sort.getId()));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(STORE_ROWS));
        params.put("restaurant", canteen);
        HttpUtil.getInstance().get("/store/sorts/filter", params, new StoreCallBack(page));
    }

    /**
     * 恢复菜单状态
     */
    private void resetMenu() {
        tv_classify.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_order.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_filter.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_classify.setText("分类");
        tv_order.setText("排序");
        tv_filter.setText("筛选");
    }

    //获取店铺回调类
    private class StoreCallBack implements Callback.CommonCallback<String> {

        /**
         * Copy of the requested page. It is used only to tell an empty first page from running out
         * of later pages.
         */
        private int page;

        public StoreCallBack(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("获取店铺结果：" + result);
            // Called before the status check, so the refresh or load-more indicator stops on any
            // reply from the server.
            sv_sort_store.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                List<Store> newStores = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Store.class);

                // An empty page 1 clears the list so no rows from an earlier listing stay visible.
                // An empty later page keeps the rows already loaded and only reports that there
                // are no more.
                if (newStores.isEmpty()) {
                    if (page > 1) {
                        Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        stores.clear();
                        storeRVAdapter.notifyDataSetChanged();
                        Toast.makeText(StoreSortActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ListUtil.addconvertList(stores, newStores);
                    storeRVAdapter.notifyDataSetChanged();
                }
            } else {
                // Any status other than 200 shows the server's message and leaves the list as it
                // was.
                Toast.makeText(StoreSortActivity.this, jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            sv_sort_store.onFinishFreshAndLoad();
            // The page was not loaded, so the next load-more asks for it again.
            StoreSortActivity.this.page--;
            Toast.makeText(StoreSortActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    //获取店铺类别回调类
    private class ClassifyCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            LogUtil.i("获取店铺类别：" + result);
            // Checked first because the dialog may already be closed. The picker opens only after
            // a 200 reply.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                List<Dictionary> newClassifies = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Dictionary.class);
                ListUtil.reconvertList(classifies, newClassifies);
                // Once classifies is filled, later taps on the menu skip the request and open the
                // picker directly.
                showClassifyPicker();
            } else {
                Toast.makeText(StoreSortActivity.this, jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtil.e(ex.toString());
            // classifies is still empty at this point, so the next tap on the menu retries the
            // fetch.
            dialog.dismiss();
            Toast.makeText(StoreSortActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    private class CantinCallBack implements Callback.CommonCallback<String> {
        private boolean isShow;

        public CantinCallBack(boolean isShow) {
            this.isShow = isShow;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("获取餐厅食堂：" + result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                List<Dictionary> newCantins = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Dictionary.class);
                ListUtil.reconvertList(cantins, newCantins);

                // When isShow is false, the canteens are only cached for the next tap on the
                // filter menu.
                if (isShow) {
                    showCantinPicker();
                }
            } else {
                Toast.makeText(StoreSortActivity.this, jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtil.e(ex.toString());
            // cantins is still empty at this point, so the next tap on the filter menu requests it
            // again.
            dialog.dismiss();
            Toast.makeText(StoreSortActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    //店铺列表子选项监听器
    private class StoreItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes stores, the same list the adapter was built with.
            StoreDetailActivity.actionStart(StoreSortActivity.this, String.valueOf(stores.get(position).getId()));

        }
    }

    //餐厅列表子选项监听器
    private class CantinItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes cantins, the list this adapter was built from.
            cantinRVAdapter.setCanteen(cantins.get(position).getDicValue());
            cantinRVAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadmore() {
        // The mode set by the last confirmed picker decides the endpoint. Example: after choosing
        // a classification, moving from page 1 to page 2 sends the same classify with page=2 to
        // /store/sorts/classify.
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
        // A refresh always returns to the default listing: mode 1, order 0 and page 1, with the
        // menus reset. classify keeps its old value, but mode 1 never sends it, and the next
        // classify pick overwrites it.
        stores.clear();
        storeRVAdapter.notifyDataSetChanged();
        page = 1;
        get_store_type = 1;
        order = 0;
        getShop(order, university, page);
        resetMenu();
        // Cleared so the next canteen picker opens with no canteen pre-selected.
        select_canteen = "";
    }

    /**
     * Sort travels as a Serializable inside a bundle and university as a string extra. initView
     * reads both back under the same keys.
     */
    public static void actionStart(Context context, Sort sort, String university) {
        Intent intent = new Intent(context, StoreSortActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("sort", sort);
        intent.putExtras(bundle);
        intent.putExtra("university", university);
        context.startActivity(intent);
    }

    /**
     * Static, so it is shared by every instance and can be read without one. initView sets it when
     * the category name equals brand.
     */
    public static boolean isBrand = false;
    public static final String brand = "品牌馆";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so that a later category without the brand name does not keep the
        // flag.
        isBrand = false;
    }
}
