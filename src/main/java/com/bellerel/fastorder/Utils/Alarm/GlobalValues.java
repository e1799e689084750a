/*
 * Holds the two broadcast action names that keep one-shot timer broadcasts apart from repeating
 * ones.
 */
package com.bellerel.fastorder.Utils.Alarm;

public class GlobalValues {
    //定义TimerReceiver的Action名称
    public static final String TIMER_ACTION = "com.bellerel.TIMER_ACTION";
    //定义TimerReceiver的重复Action名称
    public final static String TIMER_ACTION_REPEATING = "com.bellerel.TIMER_ACTION_REPEATING";
}
