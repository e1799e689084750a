/*
 * Searches stores by name as the user types, shows the results in pages of 15, and opens a store's
 * detail page on tap. Each non-blank text change empties the shared stores list, saves the trimmed
 * text as currentName, resets page to 1 and calls postData. Load-more from the SpringView footer
 * asks for the next page of currentName. SearchCallBack keeps the name it was sent for and ignores
 * any reply whose name no longer matches currentName, so only the latest query fills the list.
 */
package com.bellerel.fastorder.Activities.Home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Adapter.Home.SearchStoreRVAdapter;
import com.bellerel.fastorder.Entity.Store.Store;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Fresh.MeituanFooter;
import com.bellerel.fastorder.Widget.Fresh.SpringView;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_store)
public class SearchStoreActivity extends BaseActivity implements TextWatcher,AdapterView.OnItemClickListener,SpringView.OnFreshListener {

    /**
     * Page size sent as the rows parameter.
     */
    private static final int rows = 15;
    @ViewInject(R.id.sv_search_store)
    private SpringView sv_search_store;
    @ViewInject(R.id.et_store_search)
    private EditText et_store_search;
    @ViewInject(R.id.rv_store)
    private RecyclerView rv_store;

    private SearchStoreRVAdapter adapter;//recycleview适配器

    private List<Store> stores;

    /**
     * 1-based page of the latest request for currentName.
     */
    private int page = 1;
    /**
     * Stays "" until the first non-blank input; load-more refuses to run while it is empty.
     */
    private String currentName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so it must run before initView uses them.
        x.view().inject(this);

        if (savedInstanceState!=null){
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils
                    .getContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(
                            ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {

        et_store_search.addTextChangedListener(this);


        stores = new ArrayList<>();
        // The adapter reads the stores list directly, so each change to the list is followed by
        // notifyDataSetChanged.
        adapter = new SearchStoreRVAdapter(this, stores);
        adapter.setOnItemClickListener(this);
        rv_store.setLayoutManager(new LinearLayoutManager(this));
        rv_store.setAdapter(adapter);
        rv_store.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, ResourceManagerUtil.getColor(R.color
                .app_base)));

        sv_search_store.setType(SpringView.Type.FOLLOW);
        sv_search_store.setListener(this);
        // Only a footer is set and onRefresh is empty, so the list only pages forward from the
        // current query.
        sv_search_store.setFooter(new MeituanFooter(this));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // isBlank also catches whitespace-only text, so "  " clears the list without a request,
        // while " abc " is sent as "abc".
        if (!StringUtils.isBlank(s.toString())) {
            stores.clear();
            adapter.notifyDataSetChanged();
            currentName = s.toString().trim();
            page = 1;
            postData(page, s.toString().trim());
        } else {
            // Blank input clears the shown rows but leaves currentName and page as they were, so
            // load-more keeps paging the previous query.
            stores.clear();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 网络请求
     *
     * @param pageNum 页码
     * @param storeName 商家名
     */
    private void postData(int pageNum, String storeName) {
        Map<String, String> params = new HashMap<>();
        params.put("storename", storeName);
        params.put("page", pageNum + "");
        params.put("rows", rows + "");
        // The callback keeps storeName so that it can tell whether its reply still belongs to the
        // current query.
        HttpUtil.getInstance().get("/store/like", params, new SearchCallBack(storeName));
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadmore() {
        // currentName is either "" or trimmed non-blank text, so an emptiness check is enough
        // here.
        if (!StringUtils.isEmpty(currentName)) {
            page++;
            postData(page, currentName);
        } else {
            Toast.makeText(getApplicationContext(), "请先输入商家名", Toast.LENGTH_SHORT).show();
            // No request is made, so the footer animation is stopped here instead of in a
            // callback.
            sv_search_store.onFinishFreshAndLoad();
        }
    }

    /**
     * 网络请求回调函数
     */
    private class SearchCallBack implements Callback.CommonCallback<String> {

        /**
         * The query asked for. An answer to a query that is no longer currentName is dropped.
         */
        private String storeName;

        public SearchCallBack(String storeName) {
            this.storeName = storeName;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("搜索结果："+result);
            // A reply to an older query returns before it stops the animation; the reply for the
            // current query stops it.
            if (!storeName.equals(currentName)) {
                return;
            }
            sv_search_store.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(result);
            // Non-200 replies change nothing and show no message.
            if (jsonResult.getStatus() == 200) {
                List<Store> list = JsonUtils.jsonToList(JsonUtils.objectToJson(jsonResult.getData()), Store.class);
                // An empty first page adds nothing; onTextChanged has already cleared the list, so
                // it stays empty.
                if (page == 1) {
                    if (!list.isEmpty()) {
                        // The first page goes into stores through reconvertList, and later pages
                        // go through addconvertList.
                        ListUtil.reconvertList(stores, list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (list.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        ListUtil.addconvertList(stores, list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            if (!storeName.equals(currentName)) {
                return;
            }
            sv_search_store.onFinishFreshAndLoad();
            // The page was not loaded, so the next load-more asks for it again.
            page--;
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Passes the tapped store's id as a string; position indexes the same stores list the
        // adapter shows.
        StoreDetailActivity.actionStart(this,String.valueOf(stores.get(position).getId()));
    }

    public static void actionStart(Context context){
        Intent intent = new Intent(context,SearchStoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stores.clear();
    }
}
