/*
 * Tests taking an open delivery order from the 带餐 tab of the 捎客 page. openOrders logs in, moves
 * the pager to that page, opens the tab, and pulls down until the seed's one open order, order 2,
 * is listed. The tests tap 接单 as a verified and an unverified taker, and check order 2 on the
 * server. They also check refresh and load-more after network failures.
 */
package com.bellerel.fastorder.TakerOrder;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Mine.StudentAuthActivity;
import com.bellerel.fastorder.Fragments.Main.MyTakerFragment;
import com.bellerel.fastorder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** E2: taking an open delivery order (捎客 → 带餐 tab). */
public class TakeOrderTest extends TakerOrderTestBase {

    /** The 带餐 tab of the 捎客 screen, pulled down to load; the seed's one open order is order 2. */
    private RecyclerView openOrders(String phone) throws InterruptedException {
        MainActivity main = logIn(phone, "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(1);
        idle();
        View taker = MyTakerFragment.getInstance().getView();
        click(taker, R.id.rl_tab_1);
        RecyclerView list = taker.findViewById(R.id.rv_take);
        // The tab loads on a pull-down of its spring view, not on opening.
        pullDown(taker.findViewById(R.id.sv_my_taker));
        // The adapter may still be null before the first reply arrives.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void verifiedStudentTakesOrder() throws Exception {
        RecyclerView list = openOrders("13800000003");
        View row = row(list, 0);
        assertEquals("图书馆", text(row, R.id.tv_address_target));
        assertEquals("备注信息：放门口就行", text(row, R.id.tv_remark));
        // Order 2's fee is 3 元.
        assertEquals("3.0元", text(row, R.id.tv_taker_price));
        assertEquals(1, foodsOfReboundRow(list, 0).getItemDecorationCount());
        ShadowToast.reset();
        click(row, R.id.tv_take);
        idleUntil(() -> "接单成功，请点击右上选项查看哦亲".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("接单成功，请点击右上选项查看哦亲", ShadowToast.getTextOfLatestToast());
        // Taking moves order 2 to state 4 and records taker 3, the account that tapped.
        assertEquals(4, stateOf(2));
        assertEquals(3, takerOrder(2).get("takerId").getAsLong());
        // A taken order drops out of the open list on reload.
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPullShowsNoOldRowsAndAFailedPageIsAskedAgain() throws Exception {
        // Copies order 2 thirty times without detail rows: 31 open orders.
        copies("takerOrders", 2, 30, null, null); // 31 open orders: a page of 30 and one more
        MainActivity main = logIn("13800000003", "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(1);
        idle();
        View taker = MyTakerFragment.getInstance().getView();
        click(taker, R.id.rl_tab_1);
        RecyclerView list = taker.findViewById(R.id.rv_take);
        View spring = taker.findViewById(R.id.sv_my_taker);
        pullDown(spring);
        // The first page of this list holds 30 rows.
        idleUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 30);

        // a refresh empties the list: it shows none of the rows that are gone
        pullDownOfflineThenOnline(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 30);

        // page 2 fails without network; the next load-more asks for page 2 again
        pullUpOfflineThenOnline(list);
        // 30 + 1 after page 2 is asked for again.
        idleUntil(() -> list.getAdapter().getItemCount() == 31);
        assertEquals(31, list.getAdapter().getItemCount());
    }

    @Test
    public void unverifiedTakerIsSentToStudentAuth() throws Exception {
        // 13800000004 has no student verification.
        RecyclerView list = openOrders("13800000004");
        click(row(list, 0), R.id.tv_take);
        // Confirming the 未认证 dialog sends the user to StudentAuthActivity.
        confirm(sweet("未认证"));
        assertStarted(StudentAuthActivity.class);
        // Order 2 stays open, at state 1.
        assertEquals(1, stateOf(2));
    }
}
