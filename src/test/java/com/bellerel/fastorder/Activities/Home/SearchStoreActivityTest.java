/*
 * Robolectric tests of store search against an in-memory server state. One test searches from the
 * home screen's search bar and opens the store it finds. The other test types queries in quick
 * succession, checks that only the last answer is shown, then pages through a failed pull-up and
 * reaches the end of the list.
 */
package com.bellerel.fastorder.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.Main.HomeFragment;
import com.bellerel.fastorder.Fragments.Main.HomeFragmentTest;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchStoreActivityTest extends AppTestBase {

    @Test
    public void findsStoresByNameAndOpensOne() throws Exception {
        logIn("13800000001", "123456");
        tap(HomeFragment.getInstance().getView().findViewById(R.id.rl_search_shop));
        SearchStoreActivity search = follow(SearchStoreActivity.class);
        type(search.getWindow().getDecorView(), R.id.et_store_search, "拉面");
        RecyclerView stores = search.findViewById(R.id.rv_store);
        // Uses the shared store-list assertion from HomeFragmentTest.
        HomeFragmentTest.showsStores(stores, "兰州拉面");

        idleUntil(() -> stores.getChildCount() == 1);
        stores.getChildAt(0).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The store id travels as the string extra "2", not as a number.
        assertEquals("2", detail.getStringExtra("storeId"));
    }

    @Test
    public void showsOnlyTheLastQueryAndSkipsNoPageAfterAFailure() throws Exception {
        // Together with the existing stores that match, these 16 copies fill one page of 15 with
        // one row left for page two.
        for (int i = 1; i <= 16; i++) { // one more than a page
            JsonObject store = server.state().byId("stores", 1).deepCopy();
            store.addProperty("name", "夜宵店" + i);
            server.state().insert("stores", store);
        }
        // Opened directly, without logging in first.
        SearchStoreActivity search = open(SearchStoreActivity.class, new Intent(app(), SearchStoreActivity.class));
        RecyclerView stores = search.findViewById(R.id.rv_store);
        View spring = search.findViewById(R.id.sv_search_store);
        type(search.getWindow().getDecorView(), R.id.et_store_search, "夜宵");
        idleUntil(() -> stores.getAdapter().getItemCount() == 15 && stores.getChildCount() > 0);

        type(search.getWindow().getDecorView(), R.id.et_store_search, "拉面");
        type(search.getWindow().getDecorView(), R.id.et_store_search, "没有这家");
        // Waits in real time while idling, so both answers can arrive. If the earlier query's
        // answer were shown late, the list would not be empty.
        for (int i = 0; i < 20; i++) { // both answers come back
            Thread.sleep(50);
            idle();
        }
        idleUntil(() -> stores.getChildCount() == 0);
        assertEquals(0, stores.getAdapter().getItemCount());
        assertEquals(0, stores.getChildCount());

        type(search.getWindow().getDecorView(), R.id.et_store_search, "夜宵");
        idleUntil(() -> stores.getAdapter().getItemCount() == 15);
        pullUpOfflineThenOnline(stores);
        idleUntil(() -> stores.getAdapter().getItemCount() == 16);
        // Sixteen distinct names mean the failed pull neither repeated nor skipped a page.
        assertEquals(16, new HashSet<>(rows(stores, R.id.tv_food_name)).size());
        // After scrolling to the last row, another pull-up must report that there are no more
        // results.
        stores.scrollToPosition(15);
        idleUntil(() -> !stores.canScrollVertically(1));
        pullUp(spring);
        idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }
}
