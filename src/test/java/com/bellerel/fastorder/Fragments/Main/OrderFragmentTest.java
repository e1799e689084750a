package com.bellerel.fastorder.Fragments.Main;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Order.OrderEvaluateActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C1: my food orders, on the 订单 tab's first page; they load when the user pulls the list down. */
public class OrderFragmentTest extends AppTestBase {

    @Test
    public void pulledListShowsMyOrdersWithTheirActions() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(3).performClick();
        idleUntil(() -> main.findViewById(R.id.sv_order) != null && main.findViewById(R.id.sv_order).getHeight() > 0);
        pullDown(main.findViewById(R.id.sv_order));
        RecyclerView list = main.findViewById(R.id.rv_order);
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
        sweetDialog("取消订单").findViewById(R.id.confirm_button).performClick();
        idleUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", text(row, R.id.tv_order_state));
        assertEquals("已取消", rows(list, R.id.tv_order_state).get(0)); // bound again, as when scrolled back
        assertEquals(4, server.state().byId("orders", 3).get("state").getAsInt());
        assertEquals(new BigDecimal("110.00"), server.state().byId("customers", 1).get("money").getAsBigDecimal().setScale(2));

        // the oldest, order 1, is done and not rated yet
        list.scrollToPosition(2);
        idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("黄焖鸡米饭(小份)等2种菜品", text(row, R.id.tv_food));
        assertEquals("14.0元", text(row, R.id.tv_order_price));
        assertEquals("已完成", text(row, R.id.tv_order_state));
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
        idleUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 10);

        // a refresh empties the list: scrolling binds none of the rows that are gone
        offline();
        pullDown(spring);
        list.scrollBy(0, list.getHeight());
        settled(spring);
        assertEquals(0, list.getChildCount());
        online();
        pullDown(spring);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);

        // page 2 fails without network; the next load-more asks for page 2 again
        offline();
        pullUp(toEnd(list, spring));
        settled(spring);
        online();
        pullUp(toEnd(list, spring));
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * Adds count copies of a row of the stand-in, each a second older than the one before, with copies of its
     * detail rows (whose key names the row) when details is not null.
     */
    public static void copies(String table, long id, int count, String details, String key) {
        JsonObject row = server.state().byId(table, id);
        List<JsonObject> parts = details == null ? List.of() : server.state().findAll(details, key, String.valueOf(id));
        for (int i = 1; i <= count; i++) {
            JsonObject copy = row.deepCopy();
            if (row.has("createTime")) {
                copy.addProperty("createTime", row.get("createTime").getAsLong() - i * 1000L);
            }
            JsonElement copyId = server.state().insert(table, copy).get("id");
            for (JsonObject part : parts) {
                JsonObject partCopy = part.deepCopy();
                partCopy.add(key, copyId);
                server.state().insert(details, partCopy);
            }
        }
    }

    /** Scrolls the list to its end, as a finger does, and returns its pull-to-refresh view, ready for pullUp. */
    public static View toEnd(RecyclerView list, View spring) {
        list.scrollBy(0, 100000);
        idle();
        return spring;
    }

    /** Waits until the pull-to-refresh view has let its header or footer go: its load has ended. */
    public static void settled(View spring) throws InterruptedException {
        idleUntil(() -> spring.getScrollY() == 0);
    }
}
