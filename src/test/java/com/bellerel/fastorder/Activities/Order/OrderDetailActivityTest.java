/*
 * Opens order 3 of customer 1 directly, then waits for its pickup code before checking the rest of
 * the detail. The cancel step goes through the confirm dialog and then checks the screen, the
 * orders row and the customer's balance.
 */
package com.bellerel.fastorder.Activities.Order;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C2: an order's detail (items, pickup window, pickup code, total), and cancelling it there. */
public class OrderDetailActivityTest extends AppTestBase {

    private static String text(OrderDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePickupCodeAndCancelsTheOrder() throws Exception {
        OrderDetailActivity.actionStart(logIn("13800000001", "123456"), 3L, "兰州拉面");
        OrderDetailActivity detail = follow(OrderDetailActivity.class);
        idleUntil(() -> text(detail, R.id.tv_secretKey).length() > 0);
        assertEquals("905531", text(detail, R.id.tv_secretKey));
        // 43200000 ms is 12 h and 43800000 ms is 12 h 10 min after the epoch. Formatting them here
        // through DateUtils, instead of writing out the text, keeps the expected window in the
        // same default zone the screen runs in.
        assertEquals(DateUtils.dateToString(new Date(43200000L), "HH:mm:ss") + " - "
                + DateUtils.dateToString(new Date(43800000L), "HH:mm:ss"), text(detail, R.id.tv_time_getfood));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_order_detail)).getAdapter().getItemCount());
        // Scoping the lookup to the parent of tv_secretKey picks the summary's total rather than a
        // price from the item list.
        View summary = (View) detail.findViewById(R.id.tv_secretKey).getParent();
        assertEquals("10.0元", ((TextView) summary.findViewById(R.id.tv_order_price)).getText().toString());
        assertEquals("待接单", text(detail, R.id.tv_order_state));

        detail.findViewById(R.id.tv_order_option).performClick();
        sweetDialog("取消订单").findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", text(detail, R.id.tv_order_state));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_order_option).getVisibility());
        assertEquals(4, server.state().byId("orders", 3).get("state").getAsInt());
        // 110.00 is the 10.0 total returned to a balance of 100.00, the figure OrderAccountTest
        // sees unchanged for customer 1 after an online payment.
        assertEquals(new BigDecimal("110.00"), server.state().byId("customers", 1).get("money").getAsBigDecimal().setScale(2));
    }
}
