/*
 * Implements every xUtils CommonCallback method for String replies with an empty body, so passing
 * it to a request leaves each outcome unhandled.
 */
package com.bellerel.fastorder.CallBack;

import org.xutils.common.Callback;

public class CommonTempCallBack implements Callback.CommonCallback<String> {

    public CommonTempCallBack(){}

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException e) {

    }

    @Override
    public void onFinished() {

    }
}
