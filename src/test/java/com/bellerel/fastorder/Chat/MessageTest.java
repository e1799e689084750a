/*
 * Tests the 我的消息 screen, reached from page 4 of the main pager: it lists the signed-in customer's
 * server messages newest first, and it asks again for a page that failed to load.
 */
package com.bellerel.fastorder.Chat;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Mine.MessageActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import org.junit.Test;

public class MessageTest extends AppTestBase {

    /** Logs in and opens 我的消息 from the 我的 tab. */
    private static MessageActivity openMessages() throws InterruptedException {
        MainActivity main = logIn("13800000001", "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(4);
        idle();
        clickText(main.getWindow().getDecorView(), "我的消息");
        return follow(MessageActivity.class);
    }

    @Test
    public void myServerMessagesNewestFirst() throws Exception {
        MessageActivity messages = openMessages();
        RecyclerView list = messages.findViewById(R.id.rv_message);
        // The server starts with two messages for customer 1, and the newer one is expected at
        // position 0.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("您的提现已到账，请查收支付宝。", ChatTest.text(list, 0, R.id.tv_message_content));
        assertEquals("欢迎使用快点订餐！", ChatTest.text(list, 1, R.id.tv_message_content));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // Adds 15 messages for customer 1, with createTime rising by 1 each so their order is
        // fixed; with the 2 already there, the server holds 17.
        for (int i = 0; i < 15; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("customerId", 1);
            message.addProperty("userType", 1);
            message.addProperty("message", "订单通知" + i);
            message.addProperty("createTime", 1741653000000L + i);
            server.state().insert("messages", message);
        }
        MessageActivity messages = openMessages();
        RecyclerView list = messages.findViewById(R.id.rv_message);
        // The first page holds 15, leaving 2 for load-more.
        idleUntil(() -> list.getAdapter().getItemCount() == 15);

        // The load-more made offline fails, and the next one made online must ask for the same
        // page, bringing the list to 17.
        pullUpOfflineThenOnline(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 17);
        assertEquals(17, list.getAdapter().getItemCount());
    }
}
