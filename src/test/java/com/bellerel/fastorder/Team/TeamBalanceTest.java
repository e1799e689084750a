/*
 * Checks the team balance screens reached from the team home. A member gets the read-only balance
 * view; the captain gets the admin view, whose withdraw button opens the cash screen. Withdrawals
 * are checked against the fake server's team record: 12.5 taken from 30 leaves 17.5, and the admin
 * view shows the new balance only after the cash screen's result is handed back. Too large an
 * amount and a cleared stored user are both refused with a toast, and nothing changes.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamBalanceActivity;
import com.bellerel.fastorder.Activities.Team.TeamBalanceAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamCashActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** F2 and F3: the team balance, and the captain's withdrawal. */
public class TeamBalanceTest extends TeamTestBase {

    private static void waitForBalance(TextView balance, String shown) throws InterruptedException {
        // The balance arrives asynchronously and is shown with two decimals, so a balance of 30
        // must read "30.00".
        idleUntil(() -> shown.equals(balance.getText().toString()));
        assertEquals(shown, balance.getText().toString());
    }

    @Test
    public void memberSeesTheBalance() throws Exception {
        TeamAdminActivity home = teamHome("13800000003");
        tap(home.findViewById(R.id.rl_team_balance));
        TeamBalanceActivity balance = follow(TeamBalanceActivity.class);
        waitForBalance(balance.findViewById(R.id.tv_team_balance), "30.00");
    }

    @Test
    public void captainWithdrawsAndTheBalanceReloads() throws Exception {
        TeamAdminActivity home = teamHome("13800000002");
        tap(home.findViewById(R.id.rl_team_balance));
        TeamBalanceAdminActivity balance = follow(TeamBalanceAdminActivity.class);
        waitForBalance(balance.findViewById(R.id.tv_team_balance), "30.00");

        tap(balance.findViewById(R.id.bt_team_cash));
        // The request intent is peeked before follow takes it, so the cash result can be delivered
        // to that same request later.
        Intent cashIntent = shadowOf(app()).peekNextStartedActivity();
        TeamCashActivity cash = follow(TeamCashActivity.class);
        type(cash.getWindow().getDecorView(), R.id.et_alipay, "laowang@example.com");
        type(cash.getWindow().getDecorView(), R.id.et_cash, "12.5");
        tap(cash.findViewById(R.id.bt_sure));
        // A successful withdrawal finishes the cash screen; once it is finishing, the toast and
        // the server's money can be checked.
        idleUntil(cash::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // 30 minus 12.5 leaves 17.5; compareTo ignores scale, so 17.5 and 17.50 count as equal.
        assertEquals(0, new BigDecimal("17.5").compareTo(team1().get("money").getAsBigDecimal()));

        // Robolectric does not deliver activity results, so the result is handed over by hand;
        // this is what makes the balance reload to "17.50".
        shadowOf(balance).receiveResult(cashIntent, shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        waitForBalance(balance.findViewById(R.id.tv_team_balance), "17.50");
    }

    @Test
    public void withdrawingMoreThanTheBalanceIsRefused() throws Exception {
        logIn("13800000002", "123456");
        // The admin view is opened directly with team_id 1 rather than through the team home.
        TeamBalanceAdminActivity balance = open(TeamBalanceAdminActivity.class,
                new Intent(app(), TeamBalanceAdminActivity.class).putExtra("team_id", 1L));
        waitForBalance(balance.findViewById(R.id.tv_team_balance), "30.00");
        tap(balance.findViewById(R.id.bt_team_cash));
        TeamCashActivity cash = follow(TeamCashActivity.class);
        type(cash.getWindow().getDecorView(), R.id.et_alipay, "laowang@example.com");
        // 30.01 is one cent above the 30 balance, so the server must refuse it.
        type(cash.getWindow().getDecorView(), R.id.et_cash, "30.01");
        tap(cash.findViewById(R.id.bt_sure));
        idleUntil(() -> "团队余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("团队余额不足", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the team's money at 30.
        assertEquals(0, new BigDecimal("30").compareTo(team1().get("money").getAsBigDecimal()));
    }

    @Test
    public void withoutTheStoredUserNoWithdrawalOpens() throws Exception {
        logIn("13800000002", "123456");
        TeamBalanceAdminActivity balance = open(TeamBalanceAdminActivity.class,
                new Intent(app(), TeamBalanceAdminActivity.class).putExtra("team_id", 1L));
        waitForBalance(balance.findViewById(R.id.tv_team_balance), "30.00");
        // The stored user is cleared only after the balance has loaded, so it is the withdraw tap
        // that finds no captain; the toast is there at once and no screen starts.
        SharedPreferencesUtil.clearData();
        tap(balance.findViewById(R.id.bt_team_cash));
        assertEquals("亲不是队长，无法进行提现操作哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
