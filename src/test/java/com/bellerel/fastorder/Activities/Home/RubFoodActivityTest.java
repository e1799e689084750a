/*
 * Robolectric tests of the rub-food deal list against an in-memory server state. The first test
 * rewrites deal times before logging in, taps rows, and checks which toast appears or which
 * activity starts. The second test pages past the first page through a failed pull-up, then
 * refreshes while offline and checks that no rows stay on screen.
 */
package com.bellerel.fastorder.Activities.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.AccountActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Order.LocalNoon;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Entity.Order.OrderActiveFood;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** B13: grabbing a rub-food deal (抢饭) is open before the deal begins and while portions remain. */
public class RubFoodActivityTest extends AppTestBase {

    @Rule
    public final LocalNoon noon = new LocalNoon();

    /**
     * Hours are counted from now and a negative value means the deal has already begun. The end is
     * one hour after the begin, so beginsIn(2, −2) gives a deal that started two hours ago and
     * ended one hour ago.
     */
    private static void beginsIn(long dealId, long hours) {
        JsonObject deal = server.state().byId("mealActives", dealId);
        long begin = System.currentTimeMillis() + hours * 3600000L;
        deal.addProperty("beginTime", begin);
        deal.addProperty("endTime", begin + 3600000L);
    }

    private static void tap(RecyclerView list, int position) {
        // Works only on a bound row. For a position that is not laid out,
        // findViewHolderForAdapterPosition gives null and this call throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void grabsOnlyBeforeTheBeginTimeWhilePortionsRemain() throws Exception {
        // Deals 1 and 3 begin two hours from now, and deal 2 began two hours ago.
        beginsIn(1, 2);
        beginsIn(2, -2);
        beginsIn(3, 2);
        MainActivity main = logIn("13800000001", "123456");
        RubFoodActivity.actionStart(main);
        RubFoodActivity rub = follow(RubFoodActivity.class);
        RecyclerView list = rub.findViewById(R.id.rv_rubfood);
        // Also waits for row 2 to be bound, because tap needs its view holder.
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);

        tap(list, 1);
        assertEquals("该菜品的参与时间段已过~~(>_<)~~", ShadowToast.getTextOfLatestToast());
        // Row 2 begins in the future yet is refused with the second toast, so the
        // remaining-portions check is separate from the time check.
        tap(list, 2);
        assertEquals("不好意思亲，已经抢光了哦！！", ShadowToast.getTextOfLatestToast());
        // Only the open deal starts AccountActivity. It carries the deal as a serialized
        // OrderActiveFood whose meal active id is 1.
        tap(list, 0);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AccountActivity.FOOD_ACTIVE, intent.getIntExtra("foodType", -1));
        assertTrue(intent.getBooleanExtra("isOnline", false));
        OrderActiveFood meal = (OrderActiveFood) intent.getSerializableExtra("activeMeal");
        assertEquals(1L, (long) meal.getActiveFoodDto().getMealActiveDto().getId());
    }

    @Test
    public void aFailedPullSkipsNoPageAndLeavesNoStaleRows() throws Exception {
        // The 18 copies of deal 1 bring the list to the 21 deals noted, so exactly one row is left
        // for a second page of 20.
        for (int i = 0; i < 18; i++) { // 21 deals: one more than a page
            server.state().insert("mealActives", server.state().byId("mealActives", 1).deepCopy());
        }
        MainActivity main = logIn("13800000001", "123456");
        RubFoodActivity.actionStart(main);
        RubFoodActivity rub = follow(RubFoodActivity.class);
        RecyclerView list = rub.findViewById(R.id.rv_rubfood);
        View spring = rub.findViewById(R.id.sv_rubfood);
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        pullUpOfflineThenOnline(list);
        // The count has to reach 21 exactly. A failed pull that skipped ahead or repeated a page
        // would give a different total.
        idleUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());

        // The list is scrolled to the top first, so the pull-down is made while it cannot scroll
        // up further.
        offline();
        list.scrollToPosition(0);
        idleUntil(() -> !list.canScrollVertically(-1));
        pullDown(spring);
        // A refresh that fails offline must leave no old rows on screen.
        idleUntil(() -> list.getChildCount() == 0);
        assertEquals(0, list.getChildCount());
    }
}
