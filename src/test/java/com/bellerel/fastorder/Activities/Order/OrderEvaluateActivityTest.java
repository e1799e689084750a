/*
 * Rates stores through OrderEvaluateActivity. rate opens the screen for an order and a store id,
 * sets 4 stars, ticks anonymous, types the text and submits. One test covers blank text, a first
 * rating, a repeat on the same order, and a rating of a taker order inserted into the server
 * state. Results are read from storeEvaluations and from the order rows.
 */
package com.bellerel.fastorder.Activities.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C3: rating the store of a finished order (or of a personal taker order, whose id TakerOrderRVAdapter sends). */
public class OrderEvaluateActivityTest extends AppTestBase {

    private static OrderEvaluateActivity rate(MainActivity main, String orderId, long storeId, String content)
            throws InterruptedException {
        OrderEvaluateActivity.actionStart(main, orderId, storeId, "店铺");
        OrderEvaluateActivity evaluate = follow(OrderEvaluateActivity.class);
        ((RatingBar) evaluate.findViewById(R.id.rating_evaluate)).setRating(4);
        ((CheckBox) evaluate.findViewById(R.id.cb_anonymous)).setChecked(true);
        type(evaluate.getWindow().getDecorView(), R.id.et_evaluate_content, content);
        tap(evaluate.findViewById(R.id.bt_evaluate));
        return evaluate;
    }

    private static JsonObject lastEvaluation() {
        List<JsonObject> rows = server.state().table("storeEvaluations");
        return rows.get(rows.size() - 1);
    }

    @Test
    public void ratesTheStoreOncePerFinishedOrder() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        // Three spaces are refused just like empty text, before any dialog appears.
        rate(main, "1", 1, "   ");
        assertEquals("评价内容不能为空哦亲！！", ShadowToast.getTextOfLatestToast());

        OrderEvaluateActivity evaluate = rate(main, "1", 1, "鸡肉很嫩");
        sweetDialog("评价成功").findViewById(R.id.confirm_button).performClick();
        assertTrue(evaluate.isFinishing());
        JsonObject row = lastEvaluation();
        assertEquals("鸡肉很嫩", row.get("content").getAsString());
        assertEquals(4, row.get("level").getAsInt());
        assertEquals(0, row.get("anonymous").getAsInt());
        assertEquals("黄焖鸡米饭", row.get("storeName").getAsString());
        // Once rated, the order is flagged evaluated = 1, and that flag is why the next attempt on
        // order 1 is refused after a wait, unlike the blank check.
        assertEquals(1, server.state().byId("orders", 1).get("evaluated").getAsInt());

        rate(main, "1", 1, "再评一次");
        idleUntil(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该订单不能评价", ShadowToast.getTextOfLatestToast());

        // insert must give this object its id and keep this same instance in the table, because
        // both the id read and the evaluated check below go through takerOrder.
        JsonObject takerOrder = new JsonObject();
        takerOrder.addProperty("customerId", 1);
        takerOrder.addProperty("storeId", 2);
        takerOrder.addProperty("isTeam", 0);
        takerOrder.addProperty("state", 3);
        takerOrder.addProperty("evaluated", 0);
        server.state().insert("takerOrders", takerOrder);
        rate(main, takerOrder.get("id").getAsString(), 2, "送得很快");
        sweetDialog("评价成功");
        // The stored store name comes from store 2, not from the 店铺 passed to actionStart.
        assertEquals("兰州拉面", lastEvaluation().get("storeName").getAsString());
        assertEquals(1, takerOrder.get("evaluated").getAsInt());
    }
}
