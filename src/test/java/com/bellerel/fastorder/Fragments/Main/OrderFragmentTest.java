/*
 * Tests the 订单 tab, child 3 of the tab strip. After a pull, the list shows the customer's orders
 * newest first, each with an action that depends on its state. Cancelling updates the row and the
 * server, and paging recovers from failed requests.
 */
package com.bellerel.fastorder.Fragments.Main;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Order.OrderEvaluateActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C1: my food orders, on the 订单 tab's first page; they load when the user pulls the list down. */
public class OrderFragmentTest extends AppTestBase {

    @Test
    public void pulledListShowsMyOrdersWithTheirActions() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(3).performClick();
        // Waits until the scroll view exists and is laid out, since the pull is a drag on it.
        idleUntil(() -> main.findViewById(R.id.sv_order) != null && main.findViewById(R.id.sv_order).getHeight() > 0);
        pullDown(main.findViewById(R.id.sv_order));
        RecyclerView list = main.findViewById(R.id.rv_order);
        // The holder check makes sure row 0 is bound before its views are read.
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, list.getAdapter().getItemCount());

        // newest first: order 3 (待接单, can be cancelled)
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("兰州拉面", text(row, R.id.tv_store_name));
        assertEquals("905531", text(row, R.id.tv_secretKey));
        assertEquals("10.0元", text(row, R.id.tv_order_price));
        assertEquals("待接单", text(row, R.id.tv_order_state));
        assertEquals("取消", text(row, R.id.tv_order_option));
        row.findViewById(R.id.tv_order_option).performClick();
        // The 取消 option asks for confirmation in a dialog before cancelling.
        sweetDialog("取消订单").findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same row view is updated in place.
        assertEquals("已取消", text(row, R.id.tv_order_state));
        assertEquals("已取消", rows(list, R.id.tv_order_state).get(0)); // bound again, as when scrolled back
        // On the server the order's state becomes 4, the state shown as 已取消.
        assertEquals(4, server.state().byId("orders", 3).get("state").getAsInt());
        // setScale(2) lets 110, 110.0 and 110.00 all compare equal, since BigDecimal.equals also
        // compares scale.
        assertEquals(new BigDecimal("110.00"), server.state().byId("customers", 1).get("money").getAsBigDecimal().setScale(2));

        // the oldest, order 1, is done and not rated yet
        list.scrollToPosition(2);
        // Position 2 may be off screen until scrolled to, so the test waits for its holder.
        idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        row = list.findViewHolderForAdapterPosition(2).itemView;
        // An order with more than one dish shows its first dish and the number of dishes.
        assertEquals("黄焖鸡米饭(小份)等2种菜品", text(row, R.id.tv_food));
        assertEquals("14.0元", text(row, R.id.tv_order_price));
        assertEquals("已完成", text(row, R.id.tv_order_state));
        // For a finished order, the option opens OrderEvaluateActivity with the order id as a
        // String extra.
        row.findViewById(R.id.tv_order_option).performClick();
        OrderEvaluateActivity evaluate = follow(OrderEvaluateActivity.class);
        assertEquals("1", evaluate.getIntent().getStringExtra("orderid"));
    }

    @Test
    public void aFailedPullShowsNoOldRowsAndAFailedPageIsAskedAgain() throws Exception {
        copies("orders", 3, 8, "orderDetails", "orderId"); // 11 orders: a page of 10 and one more
        MainActivity main = logIn("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(3).performClick();
        idleUntil(() -> main.findViewById(R.id.sv_order) != null && main.findViewById(R.id.sv_order).getHeight() > 0);
        View spring = main.findViewById(R.id.sv_order);
        RecyclerView list = main.findViewById(R.id.rv_order);
        pullDown(spring);
        // The first page of 10 is shown.
        idleUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 10);

        // a refresh empties the list: scrolling binds none of the rows that are gone
        pullDownOfflineThenOnline(list);
        // A full page of 10 again after the failed refresh.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);

        // page 2 fails without network; the next load-more asks for page 2 again
        pullUpOfflineThenOnline(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
