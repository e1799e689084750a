/*
 * Routes push broadcasts by action. An opened notification brings up this app's launch activity,
 * which the package manager looks up for the app's own package. Any other broadcast only logs its
 * extras and three string fields read from them, and nothing else is done with those values.
 */
package com.bellerel.fastorder.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellerel.fastorder.Utils.ApplicationUtils;

import org.xutils.common.util.LogUtil;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            Intent launchIntent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            LogUtil.i("推送消息：" + intent.getExtras());
            String title = intent.getExtras().getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String content = intent.getExtras().getString("cn.jpush.android.NOTIFICATION_DEVELOPER_ARG0");
            String extra = intent.getExtras().getString("cn.jpush.android.ALERT");
            LogUtil.i("标题：" + title);
            LogUtil.i("消息：" + content);
            LogUtil.i("额外信息：" + extra);
        }
    }
}
