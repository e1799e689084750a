/*
 * Publishes errands from the edit screen reached through the 捎客 tab's edit icon. It checks the new
 * legworks row and the customer's money in the test server's state. One test picks a team through
 * SearchMyTeamActivity's result and pays with Alipay under the PaidPayTask shadow. The other picks
 * 个人 and tries a fee under the minimum, a balance too small and an unpaid Alipay, then pays from
 * the balance. The helpers fill the form, type the fee into its dialog, publish through 确认下单 and
 * read the last legworks row.
 */
package com.bellerel.fastorder.LegWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bellerel.fastorder.Activities.LegWork.LegWorkEditActivity;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.Activities.Team.SearchMyTeamActivity;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.PaidPayTask;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** D1: publish an errand from the 捎客 tab. */
public class LegWorkEditTest extends LegWorkScreens {

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
    public void teamErrandPaidWithAlipayIsPublished() throws Exception {
        LegWorkEditActivity edit = openEdit("13800000001");
        // 配送团队: the team picked on SearchMyTeamActivity comes back as its result
        tap(edit.findViewById(R.id.rl_taker_team));
        // The team picker is started for a result, so the test answers it itself. It reads team 1
        // from the server state, turns it into a Team and returns it with result code 200.
        ShadowActivity.IntentForResult search = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(SearchMyTeamActivity.class.getName(), search.intent.getComponent().getClassName());
        Team team = JsonUtils.jsonToPojo(server.state().byId("teams", 1).toString(), Team.class);
        shadowOf(edit).receiveResult(search.intent, 200, new Intent().putExtra("team", team));
        // With a team chosen, tapping the price row reports the team's price, 3.0, which the
        // published row stores as takerPrice.
        tap(edit.findViewById(R.id.rl_taker_price));
        waitForToast("您所在大学团队的配送价格为3.0元");
        fill(edit, "帮买文具");
        tap(edit.findViewById(R.id.bt_publish));
        confirm("确认下单");

        assertEquals("下单成功，请耐心等待，捎客团队会马上为您送达哦", dialog("支付成功").getContentText());
        JsonObject row = last();
        assertEquals("帮买文具", row.get("brief").getAsString());
        assertEquals(1, row.get("state").getAsInt());
        assertEquals(1, row.get("isTeam").getAsInt());
        assertEquals(1, row.get("takerId").getAsInt());
        assertEquals(3.0, row.get("takerPrice").getAsDouble(), 0);
        assertEquals("#", row.get("addressHide").getAsString());
        // The errand was paid through Alipay, so customer 1's balance stays at 100.0.
        assertEquals(100.0, money("customers", 1), 0);
        // Confirming the success dialog finishes the edit screen.
        confirm("支付成功");
        assertTrue(edit.isFinishing());
    }

    @Test
    public void personalErrandNeedsAFeeAndThePayment() throws Exception {
        LegWorkEditActivity edit = openEdit("13800000001");
        tap(edit.findViewById(R.id.rl_taker_way));
        // The cancel button of the 配送方式 dialog is the 个人 choice.
        tap(dialog("配送方式").findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
        assertEquals("个人", text(edit.getWindow().getDecorView(), R.id.tv_taker_way));
        fill(edit, "帮取快递");
        fee(edit, "0.5");
        // 0.5 is below the 1元 minimum and is refused with a toast.
        waitForToast("最低金额不能低于1元哦亲");
        fee(edit, "200");
        tap(edit.findViewById(R.id.rl_balance));
        publish(edit);
        // A fee of 200 paid from a balance of 100.0 is refused, and confirming the dialog opens
        // the wallet.
        confirm("账户余额不足");
        assertEquals(WalletActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Alipay that is not paid publishes nothing
        tap(edit.findViewById(R.id.rl_ali_pay));
        publish(edit);
        waitForToast("支付失败");
        // After the unpaid Alipay attempt, the last legworks row is at state 0 and the balance is
        // unchanged.
        assertEquals(0, last().get("state").getAsInt());
        assertEquals(100.0, money("customers", 1), 0);

        fee(edit, "5");
        tap(edit.findViewById(R.id.rl_balance));
        publish(edit);
        assertEquals("发布成功，请等待捎客接单哦亲", dialog("支付成功").getContentText());
        assertEquals(1, last().get("state").getAsInt());
        assertEquals(0, last().get("takerId").getAsInt());
        // Worked numbers: a fee of 5 from the balance takes customer 1 from 100.0 to 95.0. The row
        // is at state 1 with takerId 0 while it waits for a taker.
        assertEquals(95.0, money("customers", 1), 0);
    }

    private LegWorkEditActivity openEdit(String phone) throws InterruptedException {
        tap(takerTab(phone).findViewById(R.id.iv_edit_leg_work));
        return follow(LegWorkEditActivity.class);
    }

    private static void fill(Activity edit, String brief) {
        View screen = edit.getWindow().getDecorView();
        type(screen, R.id.et_legwork_brief, brief);
        type(screen, R.id.et_legwork_content, brief + "，谢谢");
        type(screen, R.id.et_origin, "校园超市");
        type(screen, R.id.et_address, "1号宿舍楼");
    }

    /** 酬劳: typed into the fee dialog. */
    private static void fee(Activity edit, String amount) throws InterruptedException {
        tap(edit.findViewById(R.id.rl_taker_price));
        // The fee dialog is the latest dialog shown; the amount goes into its field. The idle lets
        // the amount check run before the caller looks for a toast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.et_dialog_info, amount);
        tap(dialog.findViewById(R.id.tv_dialog_confirm));
        idle();
    }

    private static void publish(Activity edit) throws InterruptedException {
        tap(edit.findViewById(R.id.bt_publish));
        confirm("确认下单");
    }

    private static JsonObject last() {
        List<JsonObject> rows = server.state().table("legworks");
        // Needs a non-empty table: on an empty one the index is -1 and get throws.
        return rows.get(rows.size() - 1);
    }
}
