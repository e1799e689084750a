/*
 * Walks the captain through team editing. The editor is opened from the team home's option grid,
 * new fields are typed, a logo is picked through a faked gallery result, and the commit dialog is
 * confirmed. The success test then reads the fake server's team record and image store. The
 * failure test points the image store endpoint at an unreachable address, so the upload fails
 * before anything is saved. Both tests share pickLogo, which runs before the commit tap.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamEditActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F6: the captain edits name, brief and a price and picks a new logo from the gallery. */
public class TeamEditTest extends TeamTestBase {

    @Test
    public void captainEditsTheTeamWithANewLogo() throws Exception {
        TeamAdminActivity home = teamHome("13800000002");
        clickOption(home.findViewById(R.id.rv_team_option), "编辑团队");
        TeamEditActivity edit = follow(TeamEditActivity.class);
        View screen = edit.getWindow().getDecorView();
        // The leg price is pre-filled from the team record as 3.0.
        assertEquals("3.0", text(screen, R.id.et_leg_price));

        type(screen, R.id.et_team_name, "飞毛腿快送");
        type(screen, R.id.et_brief_content, "半小时必达");
        type(screen, R.id.et_leg_price, "3.5");

        pickLogo(edit);
        tap(edit.findViewById(R.id.bt_commit));
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idleUntil(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());

        JsonObject team = team1();
        assertEquals("飞毛腿快送", team.get("name").getAsString());
        assertEquals("半小时必达", team.get("brief").getAsString());
        assertEquals(0, new BigDecimal("3.5").compareTo(team.get("legPrice").getAsBigDecimal()));
        // The food price is not touched and stays 2, so editing one price keeps the other.
        assertEquals(0, new BigDecimal("2").compareTo(team.get("foodPrice").getAsBigDecimal()));
        String logo = team.get("logoUrl").getAsString();
        // The stored logo name ends in .jpg even though a PNG was picked.
        assertTrue(logo.endsWith(".jpg"));
        // The uploaded image must exist in the fake image store under "image/" plus that name.
        assertNotNull("the logo was not uploaded", server.state().getObject("image/" + logo));
    }

    @Test
    public void aFailedLogoUploadIsShownAndEndsTheWait() throws Exception {
        TeamAdminActivity home = teamHome("13800000002");
        clickOption(home.findViewById(R.id.rv_team_option), "编辑团队");
        TeamEditActivity edit = follow(TeamEditActivity.class);
        pickLogo(edit);
        // The endpoint is changed after the pick and before the commit, so only the logo upload
        // goes to the unreachable loopback port.
        HttpUtil.getInstance().getResource().setProperty("oss.endpoint", "http://127.0.0.1:1"); // the image store is unreachable
        tap(edit.findViewById(R.id.bt_commit));
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idleUntil(() -> "logo上传失败！！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("logo上传失败！！", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed, and the editor must stay open rather than finishing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    /** The gallery hands back the picked image's content Uri. */
    private static void pickLogo(TeamEditActivity edit) throws InterruptedException {
        tap(edit.findViewById(R.id.iv_upload_team_logo));
        // getNextStartedActivity consumes the gallery intent, which must be a pick action.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The pixels of a 64 by 64 bitmap, compressed to PNG, serve as the picked image's bytes.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registering the stream lets the editor read the content Uri through its content
        // resolver.
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
