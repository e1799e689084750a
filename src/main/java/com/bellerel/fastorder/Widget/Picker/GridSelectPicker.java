/*
 * Bottom-sheet dialog that shows the given adapter's items in a three-column grid, inside the
 * shared picker frame from NamePicker.createBottomDialog. The caller's item listener is attached
 * to the adapter, while the OK and cancel listeners go on the frame's buttons. The dialog is built
 * once in the constructor and is only shown or dismissed afterwards.
 */
package com.bellerel.fastorder.Widget.Picker;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.R;

/**
 * 底部弹出的网格选择框，点击格子回调调用者的OnItemClickListener。
 */
public class GridSelectPicker {

    private static final int SPAN_COUNT = 3;

    private final Dialog dialog;

    public GridSelectPicker(Context context, AutoRVAdapter adapter, AdapterView.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
        RecyclerView recyclerView = new RecyclerView(context);
        // 10dp converted to pixels using the screen density, e.g. 20px at density 2.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        recyclerView.setAdapter(adapter);
        dialog = NamePicker.createBottomDialog(context, recyclerView);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.tv_picker_ok).setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.tv_picker_cancel).setOnClickListener(listener);
    }

    public void showDialog() {
        dialog.show();
    }

    public void cancelDialog() {
        dialog.dismiss();
    }
}
