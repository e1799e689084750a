package com.bellerel.fastorder.Activities.Home;

import static com.bellerel.fastorder.Fragments.Main.HomeFragmentTest.pickGrid;
import static com.bellerel.fastorder.Fragments.Main.HomeFragmentTest.pickWheel;
import static com.bellerel.fastorder.Fragments.Main.HomeFragmentTest.showsStores;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.Main.HomeFragment;
import com.bellerel.fastorder.R;

import org.junit.Test;

public class StoreSortActivityTest extends AppTestBase {

    @Test
    public void browsesTheBrandStoresByOrderClassifyAndCanteen() throws Exception {
        logIn("13800000001", "123456");
        View home = HomeFragment.getInstance().getView();
        touch(home.findViewById(R.id.sv_home), 100, 20, 400);
        RecyclerView sorts = home.findViewById(R.id.rv_store_sort);
        idleUntil(() -> sorts.getChildCount() == 4);
        sorts.getChildAt(1).performClick();
        StoreSortActivity brand = follow(StoreSortActivity.class);
        assertEquals("品牌馆", ((TextView) brand.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView stores = brand.findViewById(R.id.rv_store);
        showsStores(stores, "黄焖鸡米饭", "一点点奶茶");
        idleUntil(() -> stores.getChildCount() > 0);
        assertEquals(View.VISIBLE, stores.getChildAt(0).findViewById(R.id.iv_store_lab).getVisibility());

        tap(brand.findViewById(R.id.rl_order));
        pickWheel(2);
        showsStores(stores, "一点点奶茶", "黄焖鸡米饭");

        tap(brand.findViewById(R.id.rl_classify));
        pickWheel(0);
        showsStores(stores, "黄焖鸡米饭");
        assertEquals("快餐简餐", ((TextView) brand.findViewById(R.id.tv_classify)).getText().toString());

        tap(brand.findViewById(R.id.rl_filter));
        pickGrid("第三食堂");
        showsStores(stores, "一点点奶茶");
    }
}
