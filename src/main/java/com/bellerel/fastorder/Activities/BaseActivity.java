/*
 * Base activity that registers each instance with the shared AppManager when created, asks
 * AppManager to finish it when destroyed, and logs the class's simple name at both points.
 */
package com.bellerel.fastorder.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bellerel.fastorder.Utils.AppManager;

import org.xutils.common.util.LogUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        LogUtil.i(getClass().getSimpleName() + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        LogUtil.i(getClass().getSimpleName() + "");
    }
}
