/*
 * Runs the captain's errand screen for team 1 as user 13800000002, with today's errands and
 * earlier ones in two lists. One test allots a waiting errand with the wheel picker, confirms it
 * and cancels another, checking labels and the team's and customer's money. The other adds 21
 * copies of a done errand to each list and checks that a failed load-more is requested again until
 * all rows arrive.
 */
package com.bellerel.fastorder.LegWork;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bellerel.fastorder.Activities.TaskSelectActivity;
import com.bellerel.fastorder.Activities.Team.TeamLegWorkActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Widget.wheel.WheelView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** F4, errands: the captain's today / history lists: allot to a member, confirm, cancel. */
public class TeamLegWorkTest extends LegWorkScreens {

    @Test
    public void captainAllotsConfirmsAndCancelsTeamErrands() throws Exception {
        logIn("13800000002", "123456");
        Intent select = new Intent(app(), TaskSelectActivity.class).putExtra("isTeam", 1).putExtra("teamId", 1L);
        // TaskSelectActivity is opened with the team flag and team id 1, and its errand button
        // leads to the team screen.
        tap(open(TaskSelectActivity.class, select).findViewById(R.id.bt_leg));
        TeamLegWorkActivity screen = follow(TeamLegWorkActivity.class);
        RecyclerView today = screen.findViewById(R.id.rv_mine_today_leg_work);
        RecyclerView history = screen.findViewById(R.id.rv_mine_history_leg_work);
        // newest first: 帮取外卖 (waiting), 帮买文具 (waiting), 帮打印资料 (done)
        waitUntil("three errands before today", () -> rows(history) == 3);
        // All three seeded errands come before today, so today's list is empty.
        assertEquals(0, rows(today));
        assertEquals("订单已完成", text(row(history, 2), R.id.tv_leg_state));

        tap(row(history, 1).findViewById(R.id.tv_select_member));
        // The picker appears after the tap, so the wait checks for its OK button rather than for
        // any dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_picker_ok) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) ((ViewGroup) picker.findViewById(R.id.fl_picker_content)).getChildAt(0);
        // The wheel is the first child of the picker's content; item 1 is 小红, as the taker name
        // checked below shows.
        wheel.setCurrentItem(1);
        tap(picker.findViewById(R.id.tv_picker_ok));
        waitUntil("allotted to 小红", () -> rows(history) == 3 && "小红".equals(text(row(history, 1), R.id.tv_taker_name)));

        tap(row(history, 1).findViewById(R.id.bt_confirm));
        confirm("确认订单");
        waitUntil("confirmed", () -> rows(history) == 3 && "订单已完成".equals(text(row(history, 1), R.id.tv_leg_state)));
        // Confirming leaves team 1 with 33.0.
        assertEquals(33.0, money("teams", 1), 0);

        tap(row(history, 0).findViewById(R.id.bt_cancel));
        confirm("取消订单");
        waitUntil("cancelled", () -> rows(history) == 3 && "订单已取消".equals(text(row(history, 0), R.id.tv_leg_state)));
        assertEquals(103.0, money("customers", 1), 0);
        // A cancelled errand hides its option bar.
        assertEquals(View.GONE, row(history, 0).findViewById(R.id.ll_option).getVisibility());
    }

    /** 21 more of team 1's done errands (copies of errand 3), made at this time. */
    private static void moreErrands(long createTime) {
        // Each copy keeps errand 3's other fields; only createTime changes, and that decides which
        // list the copy lands in.
        for (int i = 0; i < 21; i++) {
            JsonObject errand = legwork(3).deepCopy();
            errand.addProperty("createTime", createTime);
            server.state().insert("legworks", errand);
        }
    }

    @Test
    public void failedPullsForMoreErrandsAreAskedAgain() throws Exception {
        // 21 copies made now go to today and 21 with errand 3's time go to history. Each list
        // first shows a page of 20; today ends with 21 rows and history with 3 + 21 = 24.
        moreErrands(System.currentTimeMillis());
        moreErrands(legwork(3).get("createTime").getAsLong());
        TeamLegWorkActivity.actionStart(logIn("13800000002", "123456"), 1, 1L);
        TeamLegWorkActivity screen = follow(TeamLegWorkActivity.class);
        RecyclerView today = screen.findViewById(R.id.rv_mine_today_leg_work);
        RecyclerView history = screen.findViewById(R.id.rv_mine_history_leg_work);
        waitUntil("a first page of each", () -> rows(today) == 20 && rows(history) == 20);

        pullUpOfflineThenOnline(today);
        waitUntil("all 21 of today", () -> rows(today) == 21);
        // The history list is pulled up only after switching to its tab.
        tap(screen.findViewById(R.id.rl_tab_1));
        pullUpOfflineThenOnline(history);
        waitUntil("all 24 before today", () -> rows(history) == 24);
    }
}
