/*
 * Activity that injects its views through xUtils after BaseActivity has registered it; onDestroy
 * adds nothing beyond the superclass.
 */
package com.bellerel.fastorder.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.xutils.x;

public class PayOrderActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
