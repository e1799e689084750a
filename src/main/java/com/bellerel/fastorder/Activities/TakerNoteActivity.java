/*
 * Shows a fixed screen whose content comes only from its layout. actionStart opens it with a plain
 * startActivity, and no result is expected.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bellerel.fastorder.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 接单说明
 */
@ContentView(R.layout.activity_taker_note)
public class TakerNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection applies the ContentView layout, and there are no fields or events to bind.
        x.view().inject(this);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, TakerNoteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
