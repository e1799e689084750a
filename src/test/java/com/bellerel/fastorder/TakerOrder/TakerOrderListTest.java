/*
 * Tests the customer's list of delivery orders on the 捎客 tab of the order page, and the rating of
 * a finished team delivery. The seed gives customer 1 four orders, shown newest first as 4, 2, 1,
 * 3. Each state shows its own text and actions. act taps a row's first action, confirms its
 * dialog, and waits for the toast and the reloaded list. Results are checked in the server's
 * order, money and evaluation tables. A last test covers refresh, broadcast reload and load-more
 * after network failures.
 */
package com.bellerel.fastorder.TakerOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Order.TakerOrderEvaluateActivity;
import com.bellerel.fastorder.Fragments.Main.MainOrderFragment;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C4: my delivery orders (订单 → 捎客 tab) and what each state offers; C5: rating store and team of a team delivery. */
public class TakerOrderListTest extends TakerOrderTestBase {

    /** Logs in as 小明 and opens the 捎客 tab of the order screen; returns its view. */
    private static View takerOrdersTab() throws InterruptedException {
        MainActivity main = logIn("13800000001", "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(3);
        idle();
        View orders = MainOrderFragment.getInstance().getView();
        click(orders, R.id.rl_tab_1);
        return orders;
    }

    /** The 捎客 tab of the order screen, pulled down to load (seed: orders 4, 2, 1, 3, newest first). */
    private RecyclerView myTakerOrders() throws InterruptedException {
        View orders = takerOrdersTab();
        RecyclerView list = orders.findViewById(R.id.rv_taker_order);
        pullDown(orders.findViewById(R.id.sv_taker_order));
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        return list;
    }

    /** Taps an action of a row, confirms its dialog, and waits for the toast and the reloaded list. */
    private static void act(RecyclerView list, int position, String dialog, String toast) throws InterruptedException {
        // tv_order_option_0 is the row's first action: 取消, 确认 or 评价 depending on its state.
        click(row(list, position), R.id.tv_order_option_0);
        // Cleared after the tap and before the confirm, so only the action's own toast counts.
        ShadowToast.reset();
        confirm(sweet(dialog));
        // The list reloads after each action; four rows mean the reload has finished.
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 4);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listShowsEachStateAndItsActionsWork() throws Exception {
        RecyclerView list = myTakerOrders();
        // Rows follow the seed order 4, 2, 1, 3.
        assertEquals("捎客小红正在路上", text(row(list, 0), R.id.tv_order_state));
        assertEquals("等待捎客接单中", text(row(list, 1), R.id.tv_order_state));
        assertEquals("取消", text(row(list, 1), R.id.tv_order_option_0));
        assertEquals("团队飞毛腿正在路上", text(row(list, 2), R.id.tv_order_state));
        assertEquals("联系队长", text(row(list, 2), R.id.tv_order_option_1));
        assertEquals("26.0元", text(row(list, 3), R.id.tv_order_price));
        assertEquals("评价", text(row(list, 3), R.id.tv_order_option_0));

        // Row 2 is order 1, a team delivery; confirming it completes the order and brings team 1's
        // money to 32.
        act(list, 2, "确认订单", "订单已完成，祝亲用餐愉快哦");
        assertEquals(3, stateOf(1));
        assertEquals(0, new BigDecimal("32").compareTo(moneyOf("teams", 1)));

        // Row 1 is order 2; cancelling its publication sets state 5 and refunds customer 1 to 120.
        act(list, 1, "取消发布", "订单已取消了发布");
        assertEquals(5, stateOf(2));
        // The cancelled order stays in the list with its new text.
        assertEquals("订单已取消发布", text(row(list, 1), R.id.tv_order_state));
        assertEquals(0, new BigDecimal("120").compareTo(moneyOf("customers", 1)));

        // Row 0 is order 4, carried by 小红; completing it brings customer 3's money to 22.5.
        act(list, 0, "确认订单", "订单已完成，祝亲用餐愉快哦");
        assertEquals(3, stateOf(4));
        assertEquals("订单已完成（小红）", text(row(list, 0), R.id.tv_order_state));
        assertEquals(0, new BigDecimal("22.5").compareTo(moneyOf("customers", 3)));
    }

    @Test
    public void teamDeliveryIsRatedForStoreAndTeam() throws Exception {
        RecyclerView list = myTakerOrders();
        // Row 3 is order 3, whose first action is 评价.
        click(row(list, 3), R.id.tv_order_option_0);
        TakerOrderEvaluateActivity evaluate = follow(TakerOrderEvaluateActivity.class);
        ((RatingBar) evaluate.findViewById(R.id.rating_store_evaluate)).setRating(5);
        ((RatingBar) evaluate.findViewById(R.id.rating_team_evaluate)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_store_content)).setText("分量足，很好吃");
        ((EditText) evaluate.findViewById(R.id.et_team_content)).setText("送得很快");
        ((CheckBox) evaluate.findViewById(R.id.cb_store_anonymous)).setChecked(true);
        click(evaluate.getWindow().getDecorView(), R.id.bt_evaluate);
        // The confirm dialog's title comes from the string resource, so the test reads it from the
        // screen.
        confirm(sweet(evaluate.getString(R.string.evaluate_title)));
        assertTrue(evaluate.isFinishing());

        List<JsonObject> stores = server.state().table("storeEvaluations");
        JsonObject store = stores.get(stores.size() - 1);
        assertEquals(1, store.get("storeId").getAsLong());
        assertEquals(5, store.get("level").getAsInt());
        assertEquals("分量足，很好吃", store.get("content").getAsString());
        List<JsonObject> teams = server.state().table("teamEvaluations");
        JsonObject team = teams.get(teams.size() - 1);
        assertEquals(1, team.get("teamId").getAsLong());
        assertEquals(4, team.get("level").getAsInt());
        // Order 3 is marked as rated.
        assertEquals(1, takerOrder(3).get("evaluated").getAsInt());
        // TAKER_ORDER_UPDATE reloads the list
        idleUntil(() -> list.getAdapter().getItemCount() == 4 && "已评价".equals(text(row(list, 3), R.id.tv_order_option_0)));
        assertEquals("已评价", text(row(list, 3), R.id.tv_order_option_0));
        // 匿名评价 was ticked for the store only
        assertEquals("匿名用户", storeReviews(1).get("分量足，很好吃"));
        assertEquals("***小明", teamReviews(1).get("送得很快"));
    }

    @Test
    public void aFailedReloadShowsNoOldRowsAndAFailedPageIsAskedAgain() throws Exception {
        // Copies order 2 seven times with its detail rows: 4 + 7 = 11 orders.
        copies("takerOrders", 2, 7, "takerOrderDetails", "takerOrderId"); // 11 orders: a page of 10 and one more
        View orders = takerOrdersTab();
        RecyclerView list = orders.findViewById(R.id.rv_taker_order);
        View spring = orders.findViewById(R.id.sv_taker_order);
        pullDown(spring);
        // This list pages by 10.
        idleUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 10);

        // a refresh, or an update broadcast, empties the list: scrolling binds none of the rows that are gone
        pullDownOfflineThenOnline(list);
        idleUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 10);
        offline();
        // The update broadcast reloads the list; offline, the reload fails and leaves the list
        // empty.
        app().sendBroadcast(new Intent("com.bellerel.fastorder.TAKER_ORDER_UPDATE"));
        idle();
        // Scrolling must not bind rows that are no longer in the adapter.
        list.scrollBy(0, list.getHeight());
        idleUntil(() -> list.getChildCount() == 0);
        assertEquals(0, list.getChildCount());
        // Back online, a pull-down fills the first page again.
        online();
        pullDown(spring);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);

        // page 2 fails without network; the next load-more asks for page 2 again
        pullUpOfflineThenOnline(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        // 10 + 1 after page 2 is asked for again.
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
