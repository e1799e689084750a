package com.bellerel.fastorder.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.Main.HomeFragment;
import com.bellerel.fastorder.Fragments.Main.HomeFragmentTest;
import com.bellerel.fastorder.R;

import org.junit.Test;

public class SearchStoreActivityTest extends AppTestBase {

    @Test
    public void findsStoresByNameAndOpensOne() throws Exception {
        logIn("13800000001", "123456");
        tap(HomeFragment.getInstance().getView().findViewById(R.id.rl_search_shop));
        SearchStoreActivity search = follow(SearchStoreActivity.class);
        type(search.getWindow().getDecorView(), R.id.et_store_search, "拉面");
        RecyclerView stores = search.findViewById(R.id.rv_store);
        HomeFragmentTest.showsStores(stores, "兰州拉面");

        idleUntil(() -> stores.getChildCount() == 1);
        stores.getChildAt(0).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("storeId"));
    }
}
