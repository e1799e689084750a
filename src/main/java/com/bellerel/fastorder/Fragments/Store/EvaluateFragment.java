/*
 * Shows a store's reviews as a paged list in a RecyclerView wrapped in a SpringView that offers
 * pull-up load-more. initView wires the list and requests page 1. Each load-more raises the page
 * and requests again, and EvaCallBack adds the results into the single list the adapter was built
 * on. The store id comes from the host activity's intent. The inflated view is cached in a field
 * and detached from its parent in onDestroyView, so the same view can be returned from the next
 * onCreateView; getInstance supplies one shared instance.
 */
package com.bellerel.fastorder.Fragments.Store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bellerel.fastorder.Adapter.Store.StoreEvaluateRVAdapter;
import com.bellerel.fastorder.Entity.Evaluate.EvaluateDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Fresh.DefaultFooter;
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

@ContentView(R.layout.fg_store_evaluate)
public class EvaluateFragment extends Fragment implements SpringView.OnFreshListener {
    /**
     * Page size, sent as rows with every request.
     */
    private static final int EVALUATE_ROWS = 20;
    private static EvaluateFragment fragment;

    @ViewInject(R.id.sv_evaluate)
    private SpringView sv_evaluate;

    @ViewInject(R.id.rv_evaluate)
    private RecyclerView rv_evaluate;

    private View view;
    /**
     * Pages are numbered from 1. Only load-more moves the number, because onRefresh does nothing.
     */
    private int page = 1;
    private StoreEvaluateRVAdapter adapter;
    private List<EvaluateDto> evaluateDtos;

    public static EvaluateFragment getInstance() {
        if (fragment == null) {
            fragment = new EvaluateFragment();
        }
        return fragment;
    }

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
        // Inflates and fetches only the first time; later calls return the cached view without a
        // new request.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {


        // 设置列表布局
        rv_evaluate.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 设置分割线
        rv_evaluate.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 15, ResourceManagerUtil.getColor(R.color.app_base)));

        // 设置SpringView的刷新样式
        sv_evaluate.setType(SpringView.Type.FOLLOW);
        // 设置SpringView的下拉刷新、上拉加载事件
        sv_evaluate.setListener(this);
        sv_evaluate.setFooter(new DefaultFooter(getActivity()));

        // The adapter holds this same list, and results are added into it rather than replacing
        // it, so notifyDataSetChanged is enough to update the screen.
        evaluateDtos = new ArrayList<>();
        adapter = new StoreEvaluateRVAdapter(getActivity(), evaluateDtos);
        rv_evaluate.setAdapter(adapter);

        postData(page);
    }

    private void postData(int page) {
        Map<String, String> params = new HashMap<>();
        // Expects the host activity to have been started with a storeId extra.
        params.put("storeid", getActivity().getIntent().getStringExtra("storeId"));
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(EVALUATE_ROWS));
        HttpUtil.getInstance().get("/evaluate/store/evaluates", params, new EvaCallBack());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        // The page advances before the reply arrives, even if that request later comes back
        // empty. A failed request steps it back, so the next pull asks for the same page.
        page++;
        postData(page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            // Detaching lets the cached view be added to a new container when onCreateView returns
            // it again, since a view can have only one parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class EvaCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String s) {
            // The screen was left while the request was pending.
            if (getActivity() == null) {
                return;
            }
            LogUtil.i("评论结果" + s);
            // Stops the load animation whatever the result.
            sv_evaluate.onFinishFreshAndLoad();
            JsonResult jsonResult = JsonResult.format(s);
            if (jsonResult.getStatus() == 200) {
                String json = JsonUtils.objectToJson(jsonResult.getData());
                // This local list shadows the field, which is why the field is reached below
                // through EvaluateFragment.this.
                List<EvaluateDto> evaluateDtos = JsonUtils.jsonToList(json, EvaluateDto.class);
                if (evaluateDtos.isEmpty()) {
                    // An empty first page shows nothing; an empty later page tells the user there
                    // is nothing more to load.
                    if(page!=1)
                        Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                }else{
                    ListUtil.addconvertList(EvaluateFragment.this.evaluateDtos, evaluateDtos);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Page never drops below 1, so a failed first request leaves it at 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getActivity(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (getActivity() == null) {
                return;
            }
            sv_evaluate.onFinishFreshAndLoad();
            if (page > 1) {
                page--;
            }
            Toast.makeText(getActivity(), "网络请求错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

}
