/*
 * Tests TakerAccountNormalActivity, the checkout that orders food delivered by a taker. checkout
 * builds a cart of food 1 (12 元) and starts the screen as FoodFragment does. Each test fills the
 * form through pickers, input dialogs and SweetAlertDialogs, then submits. They check the newest
 * takerOrders row and the customer's balance on the server. The three cases are team delivery paid
 * from the balance, personal delivery paid through the PaidPayTask Alipay shadow, and a checkout
 * filled from SharedPreferences whose low balance leads to WalletActivity.
 */
package com.bellerel.fastorder.TakerOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.Activities.TakerAccountNormalActivity;
import com.bellerel.fastorder.Activities.Team.SearchMyTeamActivity;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.Entity.Store.Food;
import com.bellerel.fastorder.PaidPayTask;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** B15: ordering delivery by a taker from the checkout FoodFragment opens. */
public class TakerAccountTest extends TakerOrderTestBase {

    /** The checkout as FoodFragment's 捎客带餐 starts it, with the cart: quantity × food 1 (12 元). */
    private TakerAccountNormalActivity checkout(String phone, int quantity) throws InterruptedException {
        return checkout(logIn(phone, "123456"), quantity);
    }

    /**
     * Food 1 is read from the server's table so the cart carries the backend's price and id.
     */
    private TakerAccountNormalActivity checkout(MainActivity main, int quantity) throws InterruptedException {
        OrderFood item = new OrderFood();
        item.setFood(JsonUtils.jsonToPojo(server.state().byId("foods", 1).toString(), Food.class));
        item.setNum(quantity);
        List<OrderFood> cart = new ArrayList<>();
        cart.add(item);
        TakerAccountNormalActivity.actionStart(main, cart);
        // follow returns the screen that actionStart launched.
        return follow(TakerAccountNormalActivity.class);
    }

    private static Team team1() {
        return JsonUtils.jsonToPojo(server.state().byId("teams", 1).toString(), Team.class);
    }

    /**
     * The newest row is the order the test just placed.
     */
    private static JsonObject lastOrder() {
        List<JsonObject> orders = server.state().table("takerOrders");
        return orders.get(orders.size() - 1);
    }

    @Test
    public void teamDeliveryPaidFromBalance() throws Exception {
        // 2 × 12 元 = 24 元 of food.
        TakerAccountNormalActivity checkout = checkout("13800000001", 2);
        click(checkout.getWindow().getDecorView(), R.id.rl_home);
        // Wheel item 0 is 1号宿舍楼, whose fee shows as 2.0元.
        pick(0);
        assertEquals("1号宿舍楼", ((TextView) checkout.findViewById(R.id.tv_home)).getText().toString());
        assertEquals("2.0元", ((TextView) checkout.findViewById(R.id.tv_taker_price)).getText().toString());
        click(checkout.getWindow().getDecorView(), R.id.rl_address_detail);
        typeInDialog("3号楼201");

        click(checkout.getWindow().getDecorView(), R.id.rl_taker_team);
        ShadowActivity.IntentForResult search = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(SearchMyTeamActivity.class.getName(), search.intent.getComponent().getClassName());
        // Answers the team search as if team 1 had been chosen there.
        shadowOf(checkout).receiveResult(search.intent, SearchMyTeamActivity.RESULT_OK, new Intent().putExtra("team", team1()));
        assertEquals("飞毛腿", ((TextView) checkout.findViewById(R.id.tv_taker_team)).getText().toString());

        click(checkout.getWindow().getDecorView(), R.id.rl_balance);
        click(checkout.getWindow().getDecorView(), R.id.rl_sure);
        // Submitting asks for confirmation first, then pays.
        confirm(sweet("确认下单"));
        SweetAlertDialog done = sweet("支付成功");
        assertEquals("下单成功，请耐心等待，捎客团队会马上为您送达哦", done.getContentText());

        JsonObject order = lastOrder();
        assertEquals(1, order.get("state").getAsInt());
        assertEquals(1, order.get("isTeam").getAsInt());
        // The team order is saved as paid (state 1), marked isTeam, with takerId 1.
        assertEquals(1, order.get("takerId").getAsLong());
        assertEquals("3号楼201", order.get("addressDetail").getAsString());
        // Customer 1 pays 24 + 2 = 26 from 100, leaving 74.
        assertEquals(0, new BigDecimal("74").compareTo(moneyOf("customers", 1)));
        confirm(done);
        assertTrue(checkout.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
    public void personalDeliveryPaidWithAlipay() throws Exception {
        // One portion: 12 元 of food.
        TakerAccountNormalActivity checkout = checkout("13800000001", 1);
        click(checkout.getWindow().getDecorView(), R.id.rl_home);
        // Wheel item 1 is 图书馆, checked on the saved order below.
        pick(1);
        click(checkout.getWindow().getDecorView(), R.id.rl_address_detail);
        typeInDialog("二楼自习室");
        click(checkout.getWindow().getDecorView(), R.id.rl_taker_way);
        // Cancelling the 配送方式 dialog picks personal delivery, so isTeam is 0.
        cancel(sweet("配送方式"));
        click(checkout.getWindow().getDecorView(), R.id.rl_taker_price);
        // A personal delivery's fee is typed in: 12 + 3 = 15.0元.
        typeInDialog("3");
        assertEquals("15.0元", ((TextView) checkout.findViewById(R.id.tv_price_count)).getText().toString());

        // No balance choice is made here; the PaidPayTask shadow makes the Alipay payment succeed.
        click(checkout.getWindow().getDecorView(), R.id.rl_sure);
        confirm(sweet("确认下单"));
        assertEquals("发布成功，请等待捎客接单哦亲", sweet("支付成功").getContentText());
        JsonObject order = lastOrder();
        assertEquals(1, order.get("state").getAsInt());
        assertEquals(0, order.get("isTeam").getAsInt());
        assertEquals("图书馆", order.get("addressTarget").getAsString());
        assertEquals(0, new BigDecimal("3").compareTo(order.get("takerPrice").getAsBigDecimal()));
        // Paid through Alipay, so the balance stays at 100.
        assertEquals(0, new BigDecimal("100").compareTo(moneyOf("customers", 1)));
    }

    @Test
    public void rememberedChoicesAndTooLowBalanceLeadToWallet() throws Exception {
        // The row count before, to prove the failed checkout adds no order.
        int orders = server.state().table("takerOrders").size();
        MainActivity main = logIn("13800000003", "123456");
        // what the checkout remembered from an earlier order
        SharedPreferencesUtil.putData("isTeam", "true");
        SharedPreferencesUtil.putData("takerTeam", JsonUtils.objectToJson(team1()));
        SharedPreferencesUtil.putData("pay", String.valueOf(TakerAccountNormalActivity.BALANCEPAY));
        SharedPreferencesUtil.putData("target", "1号宿舍楼");
        SharedPreferencesUtil.putData("address_detail", "3号楼201");
        TakerAccountNormalActivity checkout = checkout(main, 2);
        click(checkout.getWindow().getDecorView(), R.id.rl_taker_price);
        // The remembered team choice brings back the 2.0元 fee.
        idleUntil(() -> "2.0元".equals(((TextView) checkout.findViewById(R.id.tv_taker_price)).getText().toString()));

        click(checkout.getWindow().getDecorView(), R.id.rl_sure);
        confirm(sweet("确认下单"));
        // Customer 3 has 20, less than 24 + 2 = 26, so the app offers the wallet.
        confirm(sweet("账户余额不足"));
        assertStarted(WalletActivity.class);
        assertEquals(orders, server.state().table("takerOrders").size());
        // Nothing was charged: the balance is still 20.
        assertEquals(0, new BigDecimal("20").compareTo(moneyOf("customers", 3)));
    }
}
