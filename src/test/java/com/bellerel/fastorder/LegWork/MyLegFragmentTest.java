/*
 * Covers the errands a taker has taken, on MyTakerActivity opened from the 捎客 tab as user
 * 13800000003. One test calls, reminds and cancels the single taken errand, then checks the
 * server's messages, the errand's state and the customer's money. The other checks that a failed
 * refresh leaves no old rows and that a failed page 2 is requested again.
 */
package com.bellerel.fastorder.LegWork;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.MyTakerActivity;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** E4: the errands I took (MyTakerActivity, tab 0): call, remind and cancel. */
public class MyLegFragmentTest extends LegWorkScreens {

    @Test
    public void takerRemindsThenCancelsAnErrandOnTheWay() throws Exception {
        tap(takerTab("13800000003").findViewById(R.id.rl_my_take));
        MyTakerActivity screen = follow(MyTakerActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_my_leg);
        waitUntil("one taken errand", () -> rows(list) == 1);
        View errand = row(list, 0);
        assertEquals("帮带午饭", text(errand, R.id.tv_brief));
        // An errand still on the way shows its option bar.
        assertEquals(View.VISIBLE, errand.findViewById(R.id.rl_option).getVisibility());

        tap(errand.findViewById(R.id.tv_customer_phone));
        // The call menu shows the customer's phone and is closed with its cancel item, so no call
        // is started.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("呼叫 13800000001", text(menu.getWindow().getDecorView(), R.id.tv_menu_first));
        tap(menu.findViewById(R.id.tv_menu_cancel));

        tap(errand.findViewById(R.id.tv_request));
        confirm("提醒确认");
        waitForToast("成功发送请求");
        List<JsonObject> messages = server.state().table("messages");
        // The reminder is stored as a message addressed to customer 1, who published the errand.
        assertEquals(1, messages.get(messages.size() - 1).get("customerId").getAsInt());

        tap(errand.findViewById(R.id.tv_cancel));
        confirm("取消订单");
        waitForToast("取消成功");
        waitUntil("cancelled", () -> rows(list) == 1 && "订单已取消".equals(text(row(list, 0), R.id.tv_leg_work_state)));
        // Cancelling sets errand 4 to state 6 and leaves customer 1 with 104.0.
        assertEquals(6, legwork(4).get("state").getAsInt());
        assertEquals(104.0, money("customers", 1), 0);
    }

    @Test
    public void aFailedPullShowsNoOldRowsAndAFailedPageIsAskedAgain() throws Exception {
        copies("legworks", 4, 20, null, null); // 21 taken errands: a page of 20 and one more
        tap(takerTab("13800000003").findViewById(R.id.rl_my_take));
        MyTakerActivity screen = follow(MyTakerActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_my_leg);
        // Waiting for child views as well as the item count makes sure rows are laid out before
        // the pulls.
        waitUntil("a page of errands", () -> list.getChildCount() > 0 && rows(list) == 20);

        // a refresh empties the list: scrolling binds none of the rows that are gone
        pullDownOfflineThenOnline(list);
        waitUntil("the page again", () -> rows(list) == 20);

        // page 2 fails without network; the next load-more asks for page 2 again
        pullUpOfflineThenOnline(list);
        waitUntil("all 21 errands", () -> rows(list) == 21);
    }
}
