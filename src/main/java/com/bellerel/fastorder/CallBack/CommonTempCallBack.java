package com.bellerel.fastorder.CallBack;

import org.xutils.common.Callback;

/**
 * This callback ignores every result. It is for requests whose response is not needed.
 */
public class CommonTempCallBack implements Callback.CommonCallback<String> {

    public CommonTempCallBack(){}

    @Override
    public void onSuccess(String s) {

    }

    @Override
    public void onError(Throwable throwable, boolean b) {

    }

    @Override
    public void onCancelled(CancelledException e) {

    }

    @Override
    public void onFinished() {

    }
}
