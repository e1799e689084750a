/*
 * Robolectric tests of a store-category screen. The first test enters the brand category from the
 * home screen. It then reorders the stores with the order wheel, narrows them with the classify
 * wheel, and filters them by canteen, checking the store names after each step. The second test
 * opens the screen directly with a large brand. It pages past a failed pull-up, refreshes while
 * offline, and checks that tapping the classify and filter bars while offline leaves no dialog
 * showing.
 */
package com.bellerel.fastorder.Activities.Home;

import static com.bellerel.fastorder.Fragments.Main.HomeFragmentTest.pickGrid;
import static com.bellerel.fastorder.Fragments.Main.HomeFragmentTest.pickWheel;
import static com.bellerel.fastorder.Fragments.Main.HomeFragmentTest.showsStores;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Entity.Store.Sort;
import com.bellerel.fastorder.Fragments.Main.HomeFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.google.gson.JsonObject;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StoreSortActivityTest extends AppTestBase {

    @Test
    public void browsesTheBrandStoresByOrderClassifyAndCanteen() throws Exception {
        logIn("13800000001", "123456");
        View home = HomeFragment.getInstance().getView();
        touch(home.findViewById(R.id.sv_home), 100, 20, 400);
        RecyclerView sorts = home.findViewById(R.id.rv_store_sort);
        // Four category entries are expected on the home screen. The second one opens the brand
        // screen.
        idleUntil(() -> sorts.getChildCount() == 4);
        sorts.getChildAt(1).performClick();
        StoreSortActivity brand = follow(StoreSortActivity.class);
        assertEquals("品牌馆", ((TextView) brand.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView stores = brand.findViewById(R.id.rv_store);
        showsStores(stores, "黄焖鸡米饭", "一点点奶茶");
        idleUntil(() -> stores.getChildCount() > 0);
        // Rows on the brand screen show the label image.
        assertEquals(View.VISIBLE, stores.getChildAt(0).findViewById(R.id.iv_store_lab).getVisibility());

        tap(brand.findViewById(R.id.rl_order));
        // The third option of the order wheel reverses the two stores.
        pickWheel(2);
        showsStores(stores, "一点点奶茶", "黄焖鸡米饭");

        tap(brand.findViewById(R.id.rl_classify));
        pickWheel(0);
        showsStores(stores, "黄焖鸡米饭");
        // Choosing a class also writes its name into the classify bar.
        assertEquals("快餐简餐", ((TextView) brand.findViewById(R.id.tv_classify)).getText().toString());

        tap(brand.findViewById(R.id.rl_filter));
        pickGrid("第三食堂");
        showsStores(stores, "一点点奶茶");
    }

    @Test
    public void failedRequestsEndTheirWaitAndSkipNoPage() throws Exception {
        // Sort 2 lists its stores by id, so each new copy's id is appended to that list. insert
        // returns the stored row, including its new id.
        JsonObject brand = server.state().byId("sorts", 2);
        for (int i = 1; i <= 19; i++) { // 21 stores: one more than a page
            JsonObject store = server.state().byId("stores", 1).deepCopy();
            store.addProperty("name", "分店" + i);
            brand.getAsJsonArray("storeIds").add(server.state().insert("stores", store).get("id"));
        }
        // Opened directly with the Sort parsed from the fake server's JSON and a university extra,
        // without going through the home screen.
        Intent intent = new Intent(app(), StoreSortActivity.class)
                .putExtra("sort", JsonUtils.jsonToPojo(brand.toString(), Sort.class)).putExtra("university", "天津工业大学");
        StoreSortActivity screen = open(StoreSortActivity.class, intent);
        RecyclerView stores = screen.findViewById(R.id.rv_store);
        View spring = screen.findViewById(R.id.sv_sort_store);
        idleUntil(() -> stores.getAdapter().getItemCount() == 20);
        pullUpOfflineThenOnline(stores);
        idleUntil(() -> stores.getAdapter().getItemCount() == 21);
        // 21 distinct names show that every page arrived exactly once.
        assertEquals(21, new HashSet<>(rows(stores, R.id.tv_food_name)).size());

        offline();
        stores.scrollToPosition(0);
        idleUntil(() -> !stores.canScrollVertically(-1));
        pullDown(spring);
        // A failed offline refresh must clear the old rows.
        idleUntil(() -> stores.getChildCount() == 0);
        assertEquals(0, stores.getChildCount());

        tap(screen.findViewById(R.id.rl_classify));
        // While offline, the request behind each bar fails, and its wait dialog must close instead
        // of staying open.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(screen.findViewById(R.id.rl_filter));
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
