/*
 * Orders rub-food deals from the 抢饭 list under LocalNoon. rubFoodList first moves both deals'
 * times forward, then logs in and opens the list. grab taps a deal and submits its order page, and
 * the tests answer the payment dialogs. Results come from the orders, customers and mealActives
 * rows, and the offline test also reads the remaining count the list shows.
 */
package com.bellerel.fastorder.Activities.Order;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.AccountActivity;
import com.bellerel.fastorder.Activities.Home.RubFoodActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.PaidPayTask;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** B14: ordering a rub-food deal from the 抢饭 list; deal 1 is at an online store, deal 2 at an offline one. */
@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
public class OrderRubFoodTest extends AppTestBase {

    @Rule
    public final LocalNoon noon = new LocalNoon();

    /** Both deals begin in two hours, so they can be grabbed; opens the list. */
    private static RecyclerView rubFoodList() throws InterruptedException {
        // Each deal starts two hours from now and ends an hour after that, so with the clock at
        // about noon both fall in the coming afternoon.
        for (long id = 1; id <= 2; id++) {
            long begin = System.currentTimeMillis() + 2 * 3600000L;
            server.state().byId("mealActives", id).addProperty("beginTime", begin);
            server.state().byId("mealActives", id).addProperty("endTime", begin + 3600000L);
        }
        MainActivity main = logIn("13800000001", "123456");
        RubFoodActivity.actionStart(main);
        RecyclerView list = follow(RubFoodActivity.class).findViewById(R.id.rv_rubfood);
        // The list must hold 3 items and have position 1 bound, because the tests read the view
        // holders at positions 0 and 1.
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /** Taps the deal and submits its order page (the pickup time is the deal's own). */
    private static AccountActivity grab(RecyclerView list, int position) throws InterruptedException {
        // Position 0 is deal 1 at the online store, and position 1 is deal 2 at the offline one.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AccountActivity account = follow(AccountActivity.class);
        tap(account.findViewById(R.id.rl_sure));
        return account;
    }

    private static JsonObject lastOrder() {
        List<JsonObject> orders = server.state().table("orders");
        return orders.get(orders.size() - 1);
    }

    private static String remain(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_rub_food_remain))
                .getText().toString();
    }

    @Test
    public void offlineDealTakesTheBalanceAndIsRefusedWhenTheBalanceIsTooLow() throws Exception {
        RecyclerView list = rubFoodList();
        grab(list, 1);
        sweetDialog("该餐厅不支持在线付款").findViewById(R.id.confirm_button).performClick();
        sweetDialog("支付成功");
        // 96.00 is a 100.00 balance less the 4.00 the deal costs.
        assertEquals(new BigDecimal("96.00"), server.state().byId("customers", 1).get("money").getAsBigDecimal().setScale(2));
        // Deal 2's stock drops by one to 9, and the list has to reload before it shows 剩余9份.
        assertEquals(9, server.state().byId("mealActives", 2).get("remain").getAsInt());
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null && remain(list, 1).equals("剩余9份"));
        assertEquals("剩余9份", remain(list, 1));

        int orders = server.state().table("orders").size();
        // 3.00 is below the 4.00 the deal costs, so payment is refused and the order count stays
        // the same.
        server.state().byId("customers", 1).addProperty("money", new BigDecimal("3.00"));
        grab(list, 1);
        sweetDialog("该餐厅不支持在线付款").findViewById(R.id.confirm_button).performClick();
        sweetDialog("账户余额不足");
        assertEquals(orders, server.state().table("orders").size());
    }

    @Test
    public void onlineDealIsPaidWithAlipay() throws Exception {
        AccountActivity account = grab(rubFoodList(), 0);
        sweetDialog("该餐厅支持在线付款").findViewById(R.id.confirm_button).performClick();
        sweetDialog("支付成功").findViewById(R.id.confirm_button).performClick();
        idleUntil(account::isFinishing);
        JsonObject order = lastOrder();
        assertEquals(0, order.get("state").getAsInt());
        // Deal 1 costs 6.00, and its stock drops by one to 4.
        assertEquals(new BigDecimal("6.00"), order.get("price").getAsBigDecimal().setScale(2));
        assertEquals(4, server.state().byId("mealActives", 1).get("remain").getAsInt());
    }
}
