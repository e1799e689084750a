/*
 * Drives the wallet screens of the account logged in with PHONE. The tests cover the balance, a
 * top-up that fails, withdrawal with its SMS code and its checks, and the bill list's order,
 * paging retry and failed reload. Each test checks the on-screen text and also the server's
 * customers and consumes tables. TopUpTest reuses the static helpers openWallet, awaitBalance,
 * topUp, assertMoney and last.
 */
package com.bellerel.fastorder.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Mine.CashActivity;
import com.bellerel.fastorder.Activities.Mine.MineConsumeActivity;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestBase {

    /**
     * assertMoney reads customer 1, so this login is expected to be that customer, whose seeded
     * balance is 100.
     */
    static final String PHONE = "13800000001";

    /** Logs in, opens the 我的 tab and taps the wallet row. */
    static WalletActivity openWallet() throws InterruptedException {
        MainActivity main = logIn(PHONE, "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(4);
        idle();
        main.findViewById(R.id.rl_wallet).performClick();
        return follow(WalletActivity.class);
    }

    static void awaitBalance(WalletActivity wallet, String shown) throws InterruptedException {
        TextView balance = wallet.findViewById(R.id.tv_balance);
        // contentEquals compares the TextView's CharSequence directly. The assertion after the
        // wait gives a readable failure.
        idleUntil(() -> shown.contentEquals(balance.getText()));
        assertEquals(shown, balance.getText().toString());
    }

    static void topUp(WalletActivity wallet, String amount) {
        wallet.findViewById(R.id.bt_recharge).performClick();
        // The recharge click opens a dialog whose window holds the amount field and the confirm
        // button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, R.id.et_dialog_info, amount);
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    @Test
    public void walletShowsBalance() throws Exception {
        awaitBalance(openWallet(), "100.00");
    }

    @Test
    public void cancelledTopUpAddsNothing() throws Exception {
        WalletActivity wallet = openWallet();
        awaitBalance(wallet, "100.00");
        topUp(wallet, "50");
        // Without the PaidPayTask shadow, the payment ends in 充值失败. A bill is still recorded, but
        // with state 0.
        idleUntil(() -> ShadowToast.showedToast("充值失败"));
        assertTrue(ShadowToast.showedToast("充值失败"));
        JsonObject bill = last(server.state().table("consumes"));
        assertEquals(0, bill.get("state").getAsInt());
        // 100.00 with trailing zeros stripped reads "100", so the balance is unchanged.
        assertMoney("100");
    }

    @Test
    public void withdrawalTakesMoneyAndReloadsBalance() throws Exception {
        WalletActivity wallet = openWallet();
        awaitBalance(wallet, "100.00");
        wallet.findViewById(R.id.bt_cash).performClick();
        ShadowActivity.IntentForResult started = shadowOf(wallet).peekNextStartedActivityForResult();
        // The request code must equal CASH_REQUEST so the wallet can tell the cash screen's result
        // apart.
        assertEquals(CashActivity.CASH_REQUEST, started.requestCode);
        CashActivity cash = follow(CashActivity.class);

        cash.findViewById(R.id.bt_getCode).performClick();
        idleUntil(() -> server.state().lastCode(PHONE) != null);
        View form = cash.getWindow().getDecorView();
        // The code is read from the server's record for PHONE, so the test does not depend on any
        // SMS.
        type(form, R.id.et_code, server.state().lastCode(PHONE));
        type(form, R.id.et_alipay, "xiaoming@example.com");
        type(form, R.id.et_cash, "20.5");
        cash.findViewById(R.id.bt_sure).performClick();
        // The cash screen finishes itself once the withdrawal succeeds.
        idleUntil(cash::isFinishing);
        assertTrue(ShadowToast.showedToast("提现成功"));
        JsonObject bill = last(server.state().table("consumes"));
        assertEquals(2, bill.get("type").getAsInt());
        // A withdrawal is type 2, and its amount is stored as entered, "20.5".
        assertEquals("20.5", bill.get("consume").getAsString());

        // Robolectric does not deliver the result by itself. receiveResult hands over the cash
        // screen's result code, and the wallet then reloads: 100.00 − 20.5 = 79.50.
        shadowOf(wallet).receiveResult(started.intent, shadowOf(cash).getResultCode(), null);
        awaitBalance(wallet, "79.50");
    }

    @Test
    public void withdrawalNeedsTheCodeAndTheMoney() throws Exception {
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.bt_cash).performClick();
        CashActivity cash = follow(CashActivity.class);
        cash.findViewById(R.id.bt_getCode).performClick();
        idleUntil(() -> server.state().lastCode(PHONE) != null);
        View form = cash.getWindow().getDecorView();
        type(form, R.id.et_alipay, "xiaoming@example.com");
        type(form, R.id.et_cash, "10");
        // A five-digit value typed here is expected not to match the code the server sent.
        type(form, R.id.et_code, "12345");
        cash.findViewById(R.id.bt_sure).performClick();
        idleUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertTrue(ShadowToast.showedToast("验证码错误"));

        type(form, R.id.et_code, server.state().lastCode(PHONE));
        // 100.01 is one cent above the balance of 100, so the server answers 余额不足.
        type(form, R.id.et_cash, "100.01");
        cash.findViewById(R.id.bt_sure).performClick();
        idleUntil(() -> ShadowToast.showedToast("余额不足"));
        assertTrue(ShadowToast.showedToast("余额不足"));
        // Neither refused withdrawal changed the stored money.
        assertMoney("100");
    }

    @Test
    public void billsListNewestFirst() throws Exception {
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.rl_option).performClick();
        MineConsumeActivity bills = follow(MineConsumeActivity.class);
        RecyclerView list = bills.findViewById(R.id.rv_consume);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // The pending bill shows no sign, a withdrawal shows "-" and a top-up shows "+". Amounts
        // have one decimal.
        assertRow(list, 0, "", "30.0", "消费状态：待验证");
        assertRow(list, 1, "-", "20.0", "消费状态：已完成");
        assertRow(list, 2, "+", "50.0", "消费状态：已完成");

        // a row that showed the withdrawal, bound again to the pending top-up, shows no sign
        assertEquals("", text(reused(list, 1, 0), R.id.tv_mark));
    }

    @Test
    public void billsAreAskedForAgainAfterAFailure() throws Exception {
        // Three seeded bills plus 20 copies make 23: a first page of 20 and a second page of 3.
        for (int i = 0; i < 20; i++) {
            server.state().insert("consumes", server.state().byId("consumes", 1).deepCopy());
        }
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.rl_option).performClick();
        MineConsumeActivity bills = follow(MineConsumeActivity.class);
        RecyclerView list = bills.findViewById(R.id.rv_consume);
        View spring = bills.findViewById(R.id.sv_consume);
        idleUntil(() -> list.getAdapter().getItemCount() == 20);

        // the page that failed to load comes with the next pull
        pullUpOfflineThenOnline(list);
        // The count reaches 23 only if the failed second page is asked for again on the next pull.
        idleUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals(23, list.getAdapter().getItemCount());

        // a reload that fails leaves no old rows on show
        list.scrollToPosition(0);
        // The list must be at its top before a downward pull reaches the spring view's refresh.
        idleUntil(() -> !list.canScrollVertically(-1));
        offline();
        pullDown(spring);
        // After the failed reload the spring view settles at scroll 0 and the list holds no child
        // views, so no old rows stay on show.
        idleUntil(() -> spring.getScrollY() == 0 && list.getChildCount() == 0);
        assertEquals(0, list.getChildCount());
    }

    private static void assertRow(RecyclerView list, int position, String mark, String amount, String status) {
        // assertRow does not scroll. It works only for positions already laid out, as rows 0 to 2
        // are here.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(mark, ((TextView) row.findViewById(R.id.tv_mark)).getText().toString());
        assertEquals(amount, ((TextView) row.findViewById(R.id.tv_consume)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.tv_consume_status)).getText().toString());
    }

    static void assertMoney(String money) {
        // stripTrailingZeros then toPlainString turns 150.50 into "150.5" and 100.00 into "100",
        // where toString would give "1E+2".
        assertEquals(money, server.state().byId("customers", 1).get("money").getAsBigDecimal().stripTrailingZeros().toPlainString());
    }

    static JsonObject last(List<JsonObject> rows) {
        // The last row is the most recently inserted one. An empty table throws
        // IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }
}
