/*
 * Checks two dialogs the app shows after login: its notice, which the confirm button closes, and,
 * with notifications off, a prompt whose confirm button opens the app's details page in system
 * settings. The shown helper finds either one by its content text among all dialogs shown so far.
 */
package com.bellerel.fastorder.Fragments.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.bellerel.fastorder.AppTestBase;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainNoticeTest extends AppTestBase {

    /** The shown dialog with this content text, or null. */
    static SweetAlertDialog shown(String content) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a SweetAlertDialog that is still showing with exactly this content counts; a
            // dismissed one with the same text is skipped.
            if (d instanceof SweetAlertDialog && d.isShowing() && content.equals(((SweetAlertDialog) d).getContentText())) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void theAppNoticePopsUpAtStart() throws Exception {
        logIn("13800000001", "123456");
        String notice = "欢迎使用校园订餐，下单请留意取餐时间。";
        // The notice may come after login returns, so the test waits for it.
        idleUntil(() -> shown(notice) != null);
        SweetAlertDialog dialog = shown(notice);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNotificationsOffTheDialogOpensTheAppSettings() throws Exception {
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        logIn("13800000001", "123456");
        shown("未获取到应用通知栏权限，亲可能无法接收到一些重要的信息，点击确定设置")
                .findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        // The settings intent names the app's own package through a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.bellerel.fastorder", settings.getDataString());
    }
}
