/*
 * Opens store 1's detail screen, from the home list or directly by storeId, and checks its header,
 * menu tab, reviews tab and info tab. infoTab waits for the store, then for the info fragment to
 * fill in, and other tests build on it. The review tests page through storeEvaluations, including
 * a failed pull that is retried and a reply that arrives after the screen is destroyed. The last
 * test follows the phone row to a dial intent.
 */
package com.bellerel.fastorder.Activities.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.Main.HomeFragment;
import com.bellerel.fastorder.Fragments.Store.EvaluateFragment;
import com.bellerel.fastorder.Fragments.Store.FoodFragment;
import com.bellerel.fastorder.Fragments.Store.StoreInfoFragment;
import com.bellerel.fastorder.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StoreDetailActivityTest extends AppTestBase {


    /** The store info tab, once it shows the store. */
    static View infoTab(StoreDetailActivity store) throws InterruptedException {
        // getStore() must be set first; tapping earlier would show the info tab before any store
        // data has loaded.
        idleUntil(() -> store.getStore() != null);
        tap(store.findViewById(R.id.rl_tab_storeinfo));
        idleUntil(() -> StoreInfoFragment.getInstance().getView() != null
                && !text(StoreInfoFragment.getInstance().getView(), R.id.tv_time).isEmpty());
        return StoreInfoFragment.getInstance().getView();
    }

    @Test
    public void showsTheStoreWithItsMenuReviewsAndInfo() throws Exception {
        logIn("13800000001", "123456");
        RecyclerView stores = HomeFragment.getInstance().getView().findViewById(R.id.rv_store);
        idleUntil(() -> stores.getChildCount() > 0);
        // The first row of the home list is store 1, whose header the next assertions read.
        stores.getChildAt(0).performClick();
        StoreDetailActivity store = follow(StoreDetailActivity.class);
        View header = store.getWindow().getDecorView();
        idleUntil(() -> text(header, R.id.tv_food_name).equals("黄焖鸡米饭"));
        assertEquals("第一食堂一楼5号窗口", text(header, R.id.tv_store_name));
        assertEquals("销量320", text(header, R.id.tv_month_sale));

        ListView categories = FoodFragment.getInstance().getView().findViewById(R.id.classify_mainlist);
        idleUntil(() -> categories.getAdapter() != null);
        // Store 1 has two food categories, 招牌 then 加料, in that order.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals(Arrays.asList("招牌", "加料"), Arrays.asList(categories.getAdapter().getItem(0), categories.getAdapter().getItem(1)));

        tap(store.findViewById(R.id.rl_tab_evaluate));
        RecyclerView reviews = EvaluateFragment.getInstance().getView().findViewById(R.id.rv_evaluate);
        idleUntil(() -> reviews.getAdapter().getItemCount() == 3);
        // Three reviews belong to store 1. The first two are anonymous, and the third shows its
        // customer as ***老王 and is the only one carrying a reply.
        assertEquals(Arrays.asList("匿名用户", "匿名用户", "***老王"), rows(reviews, R.id.tv_customer_name));
        assertEquals(Arrays.asList("分量足，就是等得有点久。", "有点咸", "鸡肉很嫩，分量足"), rows(reviews, R.id.tv_eva_content));
        assertEquals("谢谢支持，欢迎再来", rows(reviews, R.id.tv_reply_content).get(2));
        // a row that showed the replied review, bound again to one without a reply, hides the reply
        assertEquals(View.GONE, reused(reviews, 2, 0).findViewById(R.id.rl_reply).getVisibility());

        View info = infoTab(store);
        assertEquals("13800000101", text(info, R.id.tv_order_phone));
        assertEquals("06:30 - 22:30", text(info, R.id.tv_time));
        assertEquals("已入驻", text(info, R.id.tv_enter));
        assertEquals("支持在线付款", text(info, R.id.tv_isOnline));
    }

    @Test
    public void aFailedPullForMoreReviewsIsAskedAgain() throws Exception {
        // Review 4 is one of store 1's; deepCopy gives each insert its own object, so every row
        // gets its own id.
        for (int i = 0; i < 20; i++) { // 23 reviews of store 1: a second page of 3
            server.state().insert("storeEvaluations", server.state().byId("storeEvaluations", 4).deepCopy());
        }
        StoreDetailActivity store = open(StoreDetailActivity.class,
                new Intent(app(), StoreDetailActivity.class).putExtra("storeId", "1"));
        tap(store.findViewById(R.id.rl_tab_evaluate));
        RecyclerView reviews = EvaluateFragment.getInstance().getView().findViewById(R.id.rv_evaluate);
        // The first page holds 20 of the 23 reviews.
        idleUntil(() -> reviews.getAdapter().getItemCount() == 20);
        // The first pull fails while offline; the screen must allow a second pull, which then
        // loads the remaining 3.
        pullUpOfflineThenOnline(reviews);
        idleUntil(() -> reviews.getAdapter().getItemCount() == 23);
        assertEquals(23, reviews.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeMoreReviewsAreAnsweredIsSafe() throws Exception {
        ActivityController<StoreDetailActivity> screen = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(app(), StoreDetailActivity.class).putExtra("storeId", "1")).setup();
        tap(screen.get().findViewById(R.id.rl_tab_evaluate));
        RecyclerView reviews = EvaluateFragment.getInstance().getView().findViewById(R.id.rv_evaluate);
        idleUntil(() -> reviews.getAdapter().getItemCount() == 3);
        // Scrolling to the last of the 3 rows, until the list can't move further down, leaves it
        // at the end where a pull for more is possible.
        reviews.scrollToPosition(2);
        idleUntil(() -> !reviews.canScrollVertically(1));
        // the next page holds nothing, and the stand-in answers only once the user has left the store
        synchronized (server.state()) {
            pullUp((View) reviews.getParent());
            screen.pause().stop().destroy();
        }
        // Waiting one wall-clock second lets the late reply arrive and be handled against the
        // destroyed screen; the test passes if nothing throws.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void callsTheStoreFromItsInfo() throws Exception {
        StoreDetailActivity store = open(StoreDetailActivity.class,
                new Intent(app(), StoreDetailActivity.class).putExtra("storeId", "1"));
        tap(infoTab(store).findViewById(R.id.rl_order_phone));
        Dialog menu = ShadowDialog.getLatestDialog();
        // The first menu entry shows store 1's phone number, as the info tab lists it.
        assertEquals("呼叫 13800000101", text(menu.getWindow().getDecorView(), R.id.tv_menu_first));
        menu.findViewById(R.id.tv_menu_first).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000101", dial.getDataString());
    }
}
