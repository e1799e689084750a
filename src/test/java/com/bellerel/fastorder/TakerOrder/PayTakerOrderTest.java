/*
 * Tests PayTakerOrderActivity, which pays a delivery order that was created earlier and left
 * unpaid. payLater marks order 2 unpaid, logs in as customer 1 and starts the screen through
 * actionStart with order 2's details from the server. The tests then pay with Alipay or balance
 * and check the order's state and the customer's money. One test swaps in PaidPayTask so Alipay
 * succeeds; without it, Alipay fails.
 */
package com.bellerel.fastorder.TakerOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Order.PayTakerOrderActivity;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.Entity.Order.TakerOrder;
import com.bellerel.fastorder.PaidPayTask;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** C7: paying an unpaid delivery order later (PayTakerOrderActivity, opened by its actionStart). */
public class PayTakerOrderTest extends TakerOrderTestBase {

    /** Order 2 (15 + 2 元 of food, 3 元 fee) as if created a minute ago and not paid yet. */
    private PayTakerOrderActivity payLater() throws InterruptedException {
        JsonObject order = takerOrder(2);
        // State 0 is the unpaid state that this screen pays; the tests below expect 1 after a
        // payment.
        order.addProperty("state", 0);
        order.addProperty("createTime", System.currentTimeMillis() - 60000);
        MainActivity main = logIn("13800000001", "123456");
        // The details are read back from the server's table so the screen gets the same rows the
        // backend holds.
        List<OrderDetail> details = JsonUtils.jsonToList(
                server.state().findAll("takerOrderDetails", "takerOrderId", "2").toString(), OrderDetail.class);
        PayTakerOrderActivity.actionStart(main, details, JsonUtils.jsonToPojo(order.toString(), TakerOrder.class));
        PayTakerOrderActivity pay = follow(PayTakerOrderActivity.class);
        // 15 + 2 of food plus the 3 元 fee gives 20.0元.
        assertEquals("20.0元", ((TextView) pay.findViewById(R.id.tv_price_count)).getText().toString());
        return pay;
    }

    @Test
    public void cancelledAlipayThenBalance() throws Exception {
        PayTakerOrderActivity pay = payLater();
        ShadowToast.reset();
        // Alipay is chosen first; without the PaidPayTask shadow the call does not succeed, so the
        // app reports 支付失败.
        click(pay.getWindow().getDecorView(), R.id.rl_sure);
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the order unpaid.
        assertEquals(0, stateOf(2));

        // Switches to paying from the balance before confirming again.
        click(pay.getWindow().getDecorView(), R.id.rl_balance);
        click(pay.getWindow().getDecorView(), R.id.rl_sure);
        SweetAlertDialog done = sweet("支付成功");
        assertEquals(1, stateOf(2));
        // Customer 1 starts at 100 (see paidWithAlipay): 100 − 20 = 80.
        assertEquals(0, new BigDecimal("80").compareTo(moneyOf("customers", 1)));
        confirm(done);
        // Confirming the success dialog closes the screen.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aFailedSigningSaysSo() throws Exception {
        PayTakerOrderActivity pay = payLater();
        ShadowToast.reset();
        // With the network off, the request to sign the Alipay order fails and the app says 网络异常.
        offline();
        click(pay.getWindow().getDecorView(), R.id.rl_sure);
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
    public void paidWithAlipay() throws Exception {
        PayTakerOrderActivity pay = payLater();
        click(pay.getWindow().getDecorView(), R.id.rl_sure);
        idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stateOf(2));
        // Alipay paid, so the balance stays at 100.
        assertEquals(0, new BigDecimal("100").compareTo(moneyOf("customers", 1)));
    }
}
