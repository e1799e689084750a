// Stand-in for JPush's cn.jpush.android.api.JPushInterface: sets this device's push alias.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    /**
     * Answers on the main thread with code 0 and the alias; no tags are set.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }
}
