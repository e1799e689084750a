/*
 * Places cart orders through AccountActivity under LocalNoon, so pickup slots inside the given
 * open hours exist whenever the tests run. cart builds a one-line cart, and submit opens the order
 * page, takes the first slot, adds a remark and submits. The tests then answer the payment dialogs
 * that follow: online payment runs with the PaidPayTask shadow, while offline payment draws on the
 * account balance. lastOrder and money read the results from the server state.
 */
package com.bellerel.fastorder.Activities.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.AccountActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.Entity.Store.Food;
import com.bellerel.fastorder.PaidPayTask;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** B12: a normal meal for pickup, as FoodFragment's "自己取餐" hands the cart to AccountActivity. */
@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
public class OrderAccountTest extends AppTestBase {

    /**
     * Local time is made about noon, and both hour pairs used here, 06:30 to 13:30 and 06:00 to
     * 23:30, contain noon, so a slot can be picked.
     */
    @Rule
    public final LocalNoon noon = new LocalNoon();

    /** Store 2 (online) sells food 4 at 10.00; store 4 (offline) sells food 6 at 7.00. */
    private static List<OrderFood> cart(long foodId, long storeId, String price, int num) {
        Food food = new Food();
        food.setId(foodId);
        food.setStoreId(storeId);
        food.setName("菜品" + foodId);
        food.setLogoUrl("#");
        food.setPrice(new BigDecimal(price));
        OrderFood orderFood = new OrderFood();
        orderFood.setFood(food);
        orderFood.setNum(num);
        List<OrderFood> cart = new ArrayList<>();
        cart.add(orderFood);
        return cart;
    }

    /** Opens the order page with the store's open-hours pair, picks the first pickup slot and submits. */
    private static AccountActivity submit(MainActivity from, boolean online, List<OrderFood> cart, String start, String over)
            throws InterruptedException {
        // The boolean tells whether the store takes online payment, and start and over are the
        // open hours that pickup slots are offered from.
        AccountActivity.actionStart(from, online, cart, start, over, "0");
        AccountActivity account = follow(AccountActivity.class);
        tap(account.findViewById(R.id.rl_getfood_time));
        // The picker's confirm is clicked without moving it, which accepts the first slot it
        // shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picker_ok).performClick();
        type(account.getWindow().getDecorView(), R.id.et_remark, "少放辣");
        tap(account.findViewById(R.id.rl_sure));
        return account;
    }

    private static JsonObject lastOrder() {
        // New orders are appended, so the last row is the one just created.
        List<JsonObject> orders = server.state().table("orders");
        return orders.get(orders.size() - 1);
    }

    private static BigDecimal money() {
        return server.state().byId("customers", 1).get("money").getAsBigDecimal();
    }

    @Test
    public void onlineMealIsCreatedPricedAndPaidWithAlipay() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        AccountActivity account = submit(main, true, cart(4, 2, "10.00", 2), "06:30:00", "13:30:00");
        // Confirming the online-payment dialog starts the payment; with the PaidPayTask shadow in
        // place, the success dialog follows.
        sweetDialog("该餐厅支持在线付款").findViewById(R.id.confirm_button).performClick();
        sweetDialog("支付成功").findViewById(R.id.confirm_button).performClick();
        assertTrue(account.isFinishing());

        JsonObject order = lastOrder();
        assertEquals(0, order.get("state").getAsInt());
        // Two portions of food 4 at 10.00 make 20.00. setScale(2) is needed because
        // BigDecimal.equals compares scale, so 20 or 20.0 would fail against 20.00.
        assertEquals(new BigDecimal("20.00"), order.get("price").getAsBigDecimal().setScale(2));
        assertEquals("少放辣", order.get("remark").getAsString());
        // The pickup code must be exactly six digits.
        assertTrue(order.get("secretKey").getAsString().matches("\\d{6}"));
        // The balance is still 100.00 because the online payment doesn't draw on it.
        assertEquals(new BigDecimal("100.00"), money().setScale(2));
    }

    @Test
    public void aFailedSigningSaysSo() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        submit(main, true, cart(4, 2, "10.00", 1), "06:30:00", "13:30:00");
        SweetAlertDialog online = sweetDialog("该餐厅支持在线付款");
        // Going offline after the order exists but before confirming makes the payment signing
        // request fail, which must surface as 网络异常.
        offline();
        online.findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declinedPaymentCancelsTheOrder() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        AccountActivity account = submit(main, true, cart(4, 2, "10.00", 1), "06:30:00", "13:30:00");
        sweetDialog("该餐厅支持在线付款").findViewById(R.id.cancel_button).performClick();
        idleUntil(account::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Declining the payment cancels the order, stored as state 4, the state
        // OrderDetailActivityTest shows as 已取消.
        assertEquals(4, lastOrder().get("state").getAsInt());
    }

    @Test
    public void offlineMealTakesTheBalanceAndTooLowABalanceLeadsToTheWallet() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        submit(main, false, cart(6, 4, "7.00", 2), "06:00:00", "23:30:00");
        sweetDialog("该餐厅不支持在线付款").findViewById(R.id.confirm_button).performClick();
        sweetDialog("支付成功");
        assertEquals(0, lastOrder().get("state").getAsInt());
        // Two portions of food 6 at 7.00 cost 14.00, taken from 100.00 to leave 86.00.
        assertEquals(new BigDecimal("86.00"), money().setScale(2));

        int orders = server.state().table("orders").size();
        // With the balance cut to 10.00, the same 14.00 order can't be paid: the shortage dialog
        // leads to the wallet, and the unchanged order count shows that no order was stored.
        server.state().byId("customers", 1).addProperty("money", new BigDecimal("10.00"));
        submit(main, false, cart(6, 4, "7.00", 2), "06:00:00", "23:30:00");
        sweetDialog("该餐厅不支持在线付款").findViewById(R.id.confirm_button).performClick();
        sweetDialog("账户余额不足").findViewById(R.id.confirm_button).performClick();
        follow(WalletActivity.class);
        assertEquals(orders, server.state().table("orders").size());
    }
}
