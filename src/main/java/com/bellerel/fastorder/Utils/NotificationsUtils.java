/*
 * Reports whether the user allows this app's notifications, via the support library's
 * NotificationManagerCompat.
 */
package com.bellerel.fastorder.Utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    /**
     * 应用的通知是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
