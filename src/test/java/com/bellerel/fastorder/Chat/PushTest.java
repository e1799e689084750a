/*
 * Broadcasts the push library's notification-opened intent to the app's own package and expects
 * StartActivity to start, as a tapped notification would.
 */
package com.bellerel.fastorder.Chat;

import android.content.Intent;

import com.bellerel.fastorder.Activities.StartActivity;
import com.bellerel.fastorder.AppTestBase;

import org.junit.Test;

public class PushTest extends AppTestBase {

    @Test
    public void tappedNotificationOpensTheApp() throws Exception {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory("com.bellerel.fastorder").setPackage(app().getPackageName());
        app().sendBroadcast(opened);
        follow(StartActivity.class);
    }
}
