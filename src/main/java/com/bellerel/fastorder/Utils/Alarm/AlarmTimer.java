/*
 * Schedules and cancels system alarms that send a broadcast carrying only an action string. Each
 * method builds an Intent with that action and wraps it in a broadcast PendingIntent with request
 * code 0 and no flags. Alarms are therefore told apart by action alone, and cancelAlarmTimer
 * matches an alarm set by either other method for the same action.
 */
package com.bellerel.fastorder.Utils.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bellerel.fastorder.Utils.ApplicationUtils;

public class AlarmTimer {

    /**
     * 开启定时器，间隔一段时间重复执行，第一次执行在start时间
     * @param start 第一次开始时间，毫秒级
     * @param intervalTime 间隔多久执行,毫秒级
     * @param Action 定时器action
     * @param type 定时器type
     */
    public static void setRepeatingAlarmTimer(long start, long intervalTime, String Action, int type) {
        Intent intent = new Intent();
        intent.setAction(Action);
        PendingIntent sender = PendingIntent.getBroadcast(ApplicationUtils.getContext(), 0, intent, 0);

        AlarmManager am = (AlarmManager) ApplicationUtils.getContext().getSystemService(Context.ALARM_SERVICE);
        // For an action that is already scheduled, the same PendingIntent is reused, so this call
        // replaces the earlier schedule. start is read on the clock that type selects.
        am.setRepeating(type, start, intervalTime, sender);
    }

    /**
     * 开启定时器，定时时间到之后执行一次
     * @param timeoutMillis 执行时间，毫秒级
     * @param Action 定时器action
     * @param type 定时器type
     */
    public static void setAlarmTimer(Context context, long timeoutMillis, String Action, int type) {
        Intent intent = new Intent();
        intent.setAction(Action);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // timeoutMillis is an absolute trigger time on the clock that type selects, not a delay
        // from now.
        am.set(type, timeoutMillis, sender);
    }

    /**
     * 取消定时器
     */
    public static void cancelAlarmTimer(String Action) {
        Intent intent = new Intent();
        intent.setAction(Action);
        PendingIntent sender = PendingIntent.getBroadcast(ApplicationUtils.getContext(), 0, intent, 0);

        AlarmManager am = (AlarmManager) ApplicationUtils.getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

}
