/*
 * Checks a top-up whose payment completes. With PaidPayTask shadowing the payment task, topping up
 * 50.5 shows 充值成功 and records a bill of type 1 and state 1. The balance then rises from 100.00 to
 * 150.50 on screen and to 150.5 in customer 1's record.
 */
package com.bellerel.fastorder.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.PaidPayTask;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * instrumentedPackages lets Robolectric instrument the payment SDK's classes, so the PaidPayTask
 * shadow can apply to them.
 */
@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
public class TopUpTest extends AppTestBase {

    @Test
    public void paidTopUpAddsTheMoney() throws Exception {
        WalletActivity wallet = WalletTest.openWallet();
        WalletTest.awaitBalance(wallet, "100.00");
        WalletTest.topUp(wallet, "50.5");
        idleUntil(() -> ShadowToast.showedToast("充值成功"));
        assertTrue(ShadowToast.showedToast("充值成功"));
        JsonObject bill = WalletTest.last(server.state().table("consumes"));
        assertEquals(1, bill.get("type").getAsInt());
        assertEquals(1, bill.get("state").getAsInt());
        WalletTest.awaitBalance(wallet, "150.50");
        WalletTest.assertMoney("150.5");
    }
}
