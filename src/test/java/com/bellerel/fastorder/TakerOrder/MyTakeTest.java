/*
 * Tests the taker's 我接的单 screen (MyTakerActivity), reached from the 捎客 page of MainActivity. Each
 * test logs in, opens the screen's delivery tab, and acts on rows as a user would. Results are
 * checked against the server's recorded tables through the base class helpers. Also covered:
 * refresh and paging after network failures, and leaving the screen before its lists arrive.
 */
package com.bellerel.fastorder.TakerOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.MyTakerActivity;
import com.bellerel.fastorder.Fragments.Main.MyTakerFragment;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E3: the delivery orders I took (捎客 → 我接的单 → 带餐 tab): call, remind, cancel. */
public class MyTakeTest extends TakerOrderTestBase {

    @Test
    public void takerCallsRemindsAndCancels() throws Exception {
        // 13800000003 is the verified taker; its one taken order, order 4, is the single row
        // expected below.
        MainActivity main = logIn("13800000003", "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(1);
        idle();
        click(MyTakerFragment.getInstance().getView(), R.id.rl_my_take);
        MyTakerActivity mine = follow(MyTakerActivity.class);
        click(mine.getWindow().getDecorView(), R.id.rl_tab_1);
        RecyclerView list = mine.findViewById(R.id.rv_my_take);
        // The adapter fills after the server replies, so the test waits instead of asserting at
        // once.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("1号宿舍楼(3号楼201)", text(row, R.id.tv_address_target));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_option).getVisibility());
        // foodsOfReboundRow binds the row twice; one decoration means a rebind does not stack
        // another divider on the food list.
        assertEquals(1, foodsOfReboundRow(list, 0).getItemDecorationCount());

        click(row, R.id.tv_customer_phone);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The call menu offers the customer's number, not the taker's.
        assertEquals("呼叫 13800000001", text(menu.getWindow().getDecorView(), R.id.tv_menu_first));
        // Closes the menu without calling, so the next taps reach the row again.
        click(menu.getWindow().getDecorView(), R.id.tv_menu_cancel);

        // Cleared so the wait below matches this reminder's toast, not an earlier one.
        ShadowToast.reset();
        click(row, R.id.tv_request);
        confirm(sweet("提醒确认"));
        idleUntil(() -> "成功发送请求".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("成功发送请求", ShadowToast.getTextOfLatestToast());
        // The reminder is stored as a message to customer 1; the newest one must mention 已送达.
        List<JsonObject> messages = server.state().findAll("messages", "customerId", "1");
        assertTrue(messages.get(messages.size() - 1).get("message").getAsString().contains("已送达"));

        ShadowToast.reset();
        click(row, R.id.tv_cancel);
        confirm(sweet("取消订单"));
        // Waits for the reload too: the cancelled order stays in the list with a new state text.
        idleUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 1);
        // Cancelling moves order 4 to state 6 and leaves customer 1 with 112.5.
        assertEquals(6, stateOf(4));
        assertEquals(0, new BigDecimal("112.5").compareTo(moneyOf("customers", 1)));
        assertEquals("订单已取消", text(row(list, 0), R.id.tv_taker_order_state));
    }

    /** Logs in and taps 我接的单 on the 捎客 tab. */
    private static void tapMyTakes(String phone) throws InterruptedException {
        MainActivity main = logIn(phone, "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(1);
        idle();
        click(MyTakerFragment.getInstance().getView(), R.id.rl_my_take);
    }

    @Test
    public void aFailedPullShowsNoOldRowsAndAFailedPageIsAskedAgain() throws Exception {
        // Copies order 4 twenty times with its detail rows, giving this taker 21 taken orders.
        copies("takerOrders", 4, 20, "takerOrderDetails", "takerOrderId"); // 21 taken: a page of 20 and one more
        tapMyTakes("13800000003");
        MyTakerActivity mine = follow(MyTakerActivity.class);
        click(mine.getWindow().getDecorView(), R.id.rl_tab_1);
        RecyclerView list = mine.findViewById(R.id.rv_my_take);
        // The first page holds 20 of them.
        idleUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 20);

        // a refresh empties the list: scrolling binds none of the rows that are gone
        pullDownOfflineThenOnline(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 20);

        // page 2 fails without network; the next load-more asks for page 2 again
        pullUpOfflineThenOnline(list);
        // 20 + 1: page 2 was asked for again after the offline failure.
        idleUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeMyEmptyListsArriveIsSafe() throws Exception {
        tapMyTakes("13800000002"); // 老王 has taken no order and no errand
        // While this thread holds server.state()'s lock, the server's reply waits, so the screens
        // close before the empty lists arrive.
        synchronized (server.state()) { // the stand-in answers once the screens are gone
            follow(MyTakerActivity.class);
            closeScreens();
        }
        // Passes if nothing throws when the late replies reach screens that are already gone.
        closeScreens();
    }
}
