/*
 * Exercises the errands published by user 13800000001 on MyLegWorkActivity, where each row's first
 * option depends on the errand's state. Confirming or withdrawing an errand changes its state
 * label and the money of the team, taker or customer. A done team errand is rated once through
 * LegWorkEvaluateActivity. Rows are bound fresh through row(), so each check reads the adapter's
 * current data.
 */
package com.bellerel.fastorder.LegWork;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.LegWork.LegWorkEvaluateActivity;
import com.bellerel.fastorder.Activities.LegWork.MyLegWorkActivity;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** D2: my published errands, by state; D3: rating the team of a done errand, by name or anonymously. */
public class MyLegWorkTest extends LegWorkScreens {

    @Test
    public void publishedErrandsAreConfirmedOrWithdrawnByState() throws Exception {
        RecyclerView list = myErrands();
        // newest first: 帮取外卖 (team), 帮买文具 (team), 帮取快递 (open), 帮带午饭 (taken by 小红), 帮打印资料 (done)
        assertEquals("团队飞毛腿正在路上", state(list, 1));
        assertEquals("等待捎客接单中", state(list, 2));
        assertEquals("捎客小红正在路上", state(list, 3));
        assertEquals("订单已完成", state(list, 4));

        // Position 1 is the team errand on the way; confirming it leaves team 1 with 33.0.
        option(list, 1, "确认", "确认订单");
        waitUntil("team errand done", () -> "订单已完成".equals(state(list, 1)));
        assertEquals(33.0, money("teams", 1), 0);

        // Position 2 still waits for a taker, so its option is 取消; withdrawing it leaves customer
        // 1 with 105.0.
        option(list, 2, "取消", "取消发布");
        waitUntil("withdrawn", () -> "订单已取消发布".equals(state(list, 2)));
        assertEquals(105.0, money("customers", 1), 0);

        // Position 3 was taken by 小红; confirming it leaves customer 3 with 24.0.
        option(list, 3, "确认", "确认订单");
        waitUntil("taker errand done", () -> "订单已完成".equals(state(list, 3)));
        assertEquals(24.0, money("customers", 3), 0);
    }

    @Test
    public void doneTeamErrandsAreRatedOnceEach() throws Exception {
        RecyclerView list = myErrands();
        option(list, 1, "确认", "确认订单");
        waitUntil("team errand done", () -> "订单已完成".equals(state(list, 1)));
        // Rating position 4 anonymously stores a level-4 evaluation of team 1 by customer 1 and
        // marks errand 3 evaluated.
        rate(list, 4, "送得很快", true);
        List<JsonObject> evaluations = server.state().table("teamEvaluations");
        JsonObject rating = evaluations.get(evaluations.size() - 1);
        assertEquals(1, rating.get("teamId").getAsInt());
        assertEquals(1, rating.get("customerId").getAsInt());
        assertEquals(4, rating.get("level").getAsInt());
        assertEquals(1, legwork(3).get("isEvaluated").getAsInt());
        rate(list, 1, "外卖还是热的", false);

        // Keyed by review content: the anonymous review shows under 匿名用户 and the public one under
        // a masked name.
        Map<String, String> reviews = teamReviews(1);
        assertEquals("匿名用户", reviews.get("送得很快"));
        assertEquals("***小明", reviews.get("外卖还是热的"));
    }

    @Test
    public void aFailedPullSkipsNoPageAndLeavesNoStaleRows() throws Exception {
        // Six copies of errand 1 on top of the five errands make 11, one more than the page of 10.
        for (int i = 0; i < 6; i++) { // 11 errands: one more than a page
            server.state().insert("legworks", legwork(1).deepCopy());
        }
        tap(takerTab("13800000001").findViewById(R.id.rl_leg));
        MyLegWorkActivity screen = follow(MyLegWorkActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_mine_leg_work);
        View spring = screen.findViewById(R.id.sv_mine_leg_work);
        waitUntil("a page", () -> rows(list) == 10);
        // Scrolls to the end and waits until the list cannot scroll further down, so the pull-up
        // starts from the bottom.
        list.scrollToPosition(9);
        idleUntil(() -> !list.canScrollVertically(1));

        pullUpOfflineThenOnline(list);
        waitUntil("the next page", () -> rows(list) == 11);

        // With the network off, a pull-down from the top fails; the list must then show no rows
        // rather than those of the last load.
        offline();
        list.scrollToPosition(0);
        idleUntil(() -> !list.canScrollVertically(-1));
        pullDown(spring);
        waitUntil("no stale rows", () -> list.getChildCount() == 0);
    }

    /** Rates the team of the done errand in the row with four stars, ticking 匿名评价 or leaving it 公开. */
    private static void rate(RecyclerView list, int position, String content, boolean anonymous) throws InterruptedException {
        tap(row(list, position).findViewById(R.id.tv_order_option_0));
        LegWorkEvaluateActivity evaluate = follow(LegWorkEvaluateActivity.class);
        ((RatingBar) evaluate.findViewById(R.id.rating_evaluate)).setRating(4);
        type(evaluate.getWindow().getDecorView(), R.id.et_evaluate_content, content);
        if (anonymous) {
            tap(evaluate.findViewById(R.id.cb_anonymous));
        }
        tap(evaluate.findViewById(R.id.bt_evaluate));
        confirm("评价成功");
        // Waits for the reload to bring back all five rows and for the rated row's option to read
        // 已评价.
        waitUntil("rated", () -> rows(list) == 5 && "已评价".equals(text(row(list, position), R.id.tv_order_option_0)));
    }

    private static RecyclerView myErrands() throws InterruptedException {
        tap(takerTab("13800000001").findViewById(R.id.rl_leg));
        MyLegWorkActivity screen = follow(MyLegWorkActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_mine_leg_work);
        waitUntil("five errands", () -> rows(list) == 5);
        return list;
    }

    private static String state(RecyclerView list, int position) {
        // Returns null while the list has too few rows, as during a reload, so a wait's condition
        // stays false instead of binding a missing position.
        return rows(list) > position ? text(row(list, position), R.id.tv_legwork_state) : null;
    }

    /** Presses the row's first option, checks its label, and confirms the dialog it opens. */
    private static void option(RecyclerView list, int position, String label, String dialog) throws InterruptedException {
        TextView option = row(list, position).findViewById(R.id.tv_order_option_0);
        // The label shows which action the row's state offers, so a wrong state fails here before
        // any dialog is confirmed.
        assertEquals(label, option.getText().toString());
        tap(option);
        confirm(dialog);
    }
}
