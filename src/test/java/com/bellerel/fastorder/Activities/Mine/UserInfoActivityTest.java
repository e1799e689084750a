/*
 * Checks the profile screen, opened from the Mine tab or directly, with one test for each editable
 * row: name, avatar, school, student number, phone and logout. openAs logs in with password 123456
 * and opens UserInfoActivity, and text reads a TextView by id. Each edit is confirmed twice, on
 * screen through the row's TextView or a toast, and in the customers table of the server state.
 * Every wait sits before the assertion that needs the server's answer.
 */
package com.bellerel.fastorder.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.Home.CollegeSelectActivity;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.User.LoginActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.Main.MineFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;
import com.google.gson.JsonObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AppTestBase {

    @Test
    public void mineShowsTheProfileOfAVerifiedStudentWhoseSchoolIsLocked() throws Exception {
        // Customer 2 is a verified student, which is what locks the school row in the last step.
        MainActivity main = logIn("13800000002", "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(4);
        // Index 4 is the fifth and last of the five pages, the Mine tab. Idling lets its fragment
        // build its view before getInstance() is read.
        idle();
        TextView name = MineFragment.getInstance().getView().findViewById(R.id.tv_username);
        assertEquals("老王", name.getText().toString());
        tap(MineFragment.getInstance().getView().findViewById(R.id.ll_customer));
        UserInfoActivity info = follow(UserInfoActivity.class);
        assertEquals("老王", text(info, R.id.tv_user_name));
        assertEquals("13800000002", text(info, R.id.tv_user_phone));
        assertEquals("天津工业大学", text(info, R.id.tv_user_school));
        assertEquals("1710010102", text(info, R.id.tv_user_code));
        // The verification label comes from its own request, so the test waits for it instead of
        // asserting as soon as the screen opens.
        idleUntil(() -> "已认证".equals(text(info, R.id.tv_student)));
        assertEquals("已认证", text(info, R.id.tv_student));

        tap(info.findViewById(R.id.rl_user_school));
        // For a verified student, tapping the school row only shows this toast and opens no
        // college list.
        assertEquals("当前学生信息不可以再修改了哦亲", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameSavesTheNewName() throws Exception {
        UserInfoActivity info = openAs("13800000001");
        tap(info.findViewById(R.id.rl_user_name));
        UpdateInfoDialog dialog = (UpdateInfoDialog) ShadowDialog.getLatestDialog();
        // The text is set directly on the dialog's edit field before confirm is tapped. The name
        // row changes only once the server answers.
        dialog.getEdit().setText("小明同学");
        tap(dialog.findViewById(R.id.tv_dialog_confirm));
        idleUntil(() -> "小明同学".equals(text(info, R.id.tv_user_name)));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明同学", server.state().byId("customers", 1).get("username").getAsString());
    }

    @Test
    public void croppedAlbumPhotoBecomesTheAvatar() throws Exception {
        UserInfoActivity info = openAs("13800000001");
        tap(info.findViewById(R.id.rl_user_head));
        // Here tv_menu_first is the album entry of the photo menu, and the test expects it to
        // start an ACTION_PICK.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_first));
        Intent album = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        // The album result leads to a crop request that carries the same photo URI as its data.
        Intent crop = shadowOf(app()).getNextStartedActivity();
        assertEquals(photo, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The cropped image comes back as a Bitmap extra named data, and the avatar is uploaded
        // from it.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        String logo = server.state().byId("customers", 1).get("logoUrl").getAsString();
        // For customer 1 the stored key must begin with 1_; the message argument prints the actual
        // key if it doesn't.
        assertTrue(logo, logo.startsWith("1_"));
        assertNotNull(server.state().getObject("image/" + logo));
    }

    @Test
    public void schoolChosenFromTheListIsSaved() throws Exception {
        UserInfoActivity info = openAs("13800000001");
        tap(info.findViewById(R.id.rl_user_school));
        CollegeSelectActivity college = follow(CollegeSelectActivity.class);
        RecyclerView list = college.findViewById(R.id.rv_college);
        // The college list loads after the screen opens, so the click waits for at least one row.
        idleUntil(() -> list.getChildCount() > 0);
        clickText(list, "天津大学");
        // returnResult hands the college screen's result back to the profile, which then saves
        // 天津大学.
        returnResult(info, college);
        idleUntil(() -> "天津大学".equals(text(info, R.id.tv_user_school)));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("天津大学", server.state().byId("customers", 1).get("school").getAsString());
    }

    @Test
    public void studentNumberMustHaveALengthTheSchoolUses() throws Exception {
        UserInfoActivity info = openAs("13800000001");
        tap(info.findViewById(R.id.rl_user_code));
        // Unlike the name dialog, this one doesn't appear at once, so the cast waits until the
        // latest dialog is an UpdateInfoDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateInfoDialog);
        UpdateInfoDialog dialog = (UpdateInfoDialog) ShadowDialog.getLatestDialog();
        // The dialog is pre-filled with the current number.
        assertEquals("1710010101", dialog.getText());
        // 12345 has 5 digits, a length the school's numbers don't use, so confirm only shows a
        // toast. 1710019999 keeps the 10 digits of 1710010101 and is accepted.
        dialog.getEdit().setText("12345");
        tap(dialog.findViewById(R.id.tv_dialog_confirm));
        assertEquals("亲的大学没有这个位数的学号哦", ShadowToast.getTextOfLatestToast());

        tap(info.findViewById(R.id.rl_user_code));
        UpdateInfoDialog again = (UpdateInfoDialog) ShadowDialog.getLatestDialog();
        again.getEdit().setText("1710019999");
        tap(again.findViewById(R.id.tv_dialog_confirm));
        idleUntil(() -> "1710019999".equals(text(info, R.id.tv_user_code)));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1710019999", server.state().byId("customers", 1).get("code").getAsString());
    }

    @Test
    public void phoneNumberOnlyShowsAWarning() throws Exception {
        UserInfoActivity info = openAs("13800000001");
        tap(info.findViewById(R.id.rl_user_phone));
        // The phone row only opens a warning carrying the phone_update_cue text; no edit dialog
        // follows.
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(info.getString(R.string.phone_update_cue), warning.getContentText());
    }

    @Test
    public void logOutClearsTheLoginAndOpensLogin() throws Exception {
        UserInfoActivity info = openAs("13800000001");
        tap(info.findViewById(R.id.rl_exit));
        follow(LoginActivity.class);
        assertTrue(info.isFinishing());
        // Logging out clears both the saved rememberMe value and the one HttpUtil holds.
        assertEquals("", SharedPreferencesUtil.getData("rememberMe", ""));
        assertNull(HttpUtil.getRememberMe());
    }

    private static UserInfoActivity openAs(String phone) throws Exception {
        logIn(phone, "123456");
        return open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
