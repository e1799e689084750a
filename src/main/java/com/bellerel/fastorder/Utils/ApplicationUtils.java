/*
 * Stores the application Context statically and starts xUtils in onCreate; getContext() returns
 * null, and xUtils lacks its init, until that has run.
 */
package com.bellerel.fastorder.Utils;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * 应用入口：持有全局 Context，并初始化 xUtils
 */
public class ApplicationUtils extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
