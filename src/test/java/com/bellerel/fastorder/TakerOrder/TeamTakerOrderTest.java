/*
 * Drives the team's delivery task lists end to end through the UI. tasks() makes team 1's order 1
 * today's, logs a user in, goes through the task selection screen to the team task lists, and
 * checks that each list holds one row before the test acts. The captain and member tests then work
 * on that single today row through its buttons and dialogs. They read the outcome from the fake
 * server's order, team and customer records. The paging test fills both lists past one page and
 * checks that a failed pull-up is asked for again.
 */
package com.bellerel.fastorder.TakerOrder;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.TaskSelectActivity;
import com.bellerel.fastorder.Activities.Team.TeamTakerOrderActivity;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** F4, delivery half: the team's task lists (today / history) with confirm, cancel and the captain's allot. */
public class TeamTakerOrderTest extends TakerOrderTestBase {

    /** The task lists as TeamAdmin's rl_team_order opens them (isTeam 1 captain, 2 member), with team 1's order 1 made today's. */
    private TeamTakerOrderActivity tasks(String phone, int isTeam) throws InterruptedException {
        // Stamping order 1 with the current time is what puts it in the today list, so today and
        // history each hold exactly one row for the checks below.
        takerOrder(1).addProperty("createTime", System.currentTimeMillis());
        MainActivity main = logIn(phone, "123456");
        // The 1L is the team id; the isTeam value picks the captain or the member view that the
        // rest of the test relies on.
        TaskSelectActivity.actionStart(main, isTeam, 1L);
        TaskSelectActivity select = follow(TaskSelectActivity.class);
        click(select.getWindow().getDecorView(), R.id.bt_food);
        TeamTakerOrderActivity tasks = follow(TeamTakerOrderActivity.class);
        RecyclerView today = tasks.findViewById(R.id.rv_mine_today_taker_order);
        RecyclerView history = tasks.findViewById(R.id.rv_mine_history_taker_order);
        // The two lists load on their own, so the wait needs both counts before any row is read.
        idleUntil(() -> today.getAdapter().getItemCount() == 1 && history.getAdapter().getItemCount() == 1);
        assertEquals(1, today.getAdapter().getItemCount());
        assertEquals("订单已完成", text(row(history, 0), R.id.tv_order_state));
        assertEquals("小红", text(row(history, 0), R.id.tv_taker_name));
        return tasks;
    }

    private static void awaitToast(RecyclerView list, String toast) throws InterruptedException {
        // Also waiting for the list to hold its one row means the asserts that follow read a
        // populated list, not an empty one.
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 1);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captainAllotsAndConfirms() throws Exception {
        RecyclerView today = tasks("13800000002", 1).findViewById(R.id.rv_mine_today_taker_order);
        View row = row(today, 0);
        assertEquals("用户正在等着亲哦！", text(row, R.id.tv_order_state));
        assertEquals("无", text(row, R.id.tv_taker_name));
        // The food list nested inside the row must carry exactly one item decoration.
        assertEquals(1, foodsOfReboundRow(today, 0).getItemDecorationCount());

        ShadowToast.reset();
        click(row, R.id.tv_select_member);
        pick(1);
        awaitToast(today, "操作成功");
        // Allotting writes the picked member's id, 3, onto order 1 on the server; the row's taker
        // name changes only afterwards, hence the separate wait below.
        assertEquals(3, takerOrder(1).get("memberId").getAsLong());
        idleUntil(() -> "小红".equals(text(row(today, 0), R.id.tv_taker_name)));
        assertEquals("小红", text(row(today, 0), R.id.tv_taker_name));

        ShadowToast.reset();
        click(row(today, 0), R.id.bt_confirm);
        confirm(sweet("确认订单"));
        awaitToast(today, "操作成功");
        // Confirming moves order 1 to state 3, and the team's money ends at 32.
        assertEquals(3, stateOf(1));
        assertEquals(0, new BigDecimal("32").compareTo(moneyOf("teams", 1)));
    }

    @Test
    public void aFailedPullForMoreTasksIsAskedAgain() throws Exception {
        // The first page holds 20 rows, so 21 of today's tasks leave exactly one for a second
        // pull-up.
        for (int i = 0; i < 21; i++) { // 21 of today's done tasks: a second page of 1
            JsonObject task = takerOrder(3).deepCopy();
            task.addProperty("createTime", System.currentTimeMillis());
            server.state().insert("takerOrders", task);
        }
        copies("takerOrders", 3, 19, null, null); // and 21 tasks before today
        TeamTakerOrderActivity.actionStart(logIn("13800000002", "123456"), 1, 1L);
        TeamTakerOrderActivity screen = follow(TeamTakerOrderActivity.class);
        RecyclerView today = screen.findViewById(R.id.rv_mine_today_taker_order);
        RecyclerView history = screen.findViewById(R.id.rv_mine_history_taker_order);
        idleUntil(() -> today.getAdapter().getItemCount() == 20 && history.getAdapter().getItemCount() == 20);
        // The count can only reach 21 if the page that failed offline is requested again rather
        // than skipped.
        pullUpOfflineThenOnline(today);
        idleUntil(() -> today.getAdapter().getItemCount() == 21);
        assertEquals(21, today.getAdapter().getItemCount());
        // Switching to the history tab lets its own list be pulled up the same way.
        click(screen.getWindow().getDecorView(), R.id.rl_tab_1);
        pullUpOfflineThenOnline(history);
        idleUntil(() -> history.getAdapter().getItemCount() == 21);
        assertEquals(21, history.getAdapter().getItemCount());
    }

    @Test
    public void memberCancelsAndCustomerIsRefunded() throws Exception {
        RecyclerView today = tasks("13800000003", 2).findViewById(R.id.rv_mine_today_taker_order);
        View row = row(today, 0);
        // A member's row hides the allot control, so only the captain can allot.
        assertEquals(View.GONE, row.findViewById(R.id.tv_select_member).getVisibility());

        ShadowToast.reset();
        click(row, R.id.bt_cancel);
        confirm(sweet("取消订单"));
        awaitToast(today, "操作成功");
        // Cancelling puts order 1 in state 2, and customer 1's money ends at 114.
        assertEquals(2, stateOf(1));
        assertEquals(0, new BigDecimal("114").compareTo(moneyOf("customers", 1)));
        // The row's state text changes only after the toast, so it gets its own wait.
        idleUntil(() -> "订单已取消".equals(text(row(today, 0), R.id.tv_order_state)));
        assertEquals("订单已取消", text(row(today, 0), R.id.tv_order_state));
    }
}
