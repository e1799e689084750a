/*
 * Bottom-sheet dialog with a single WheelView, plus the helper that builds the bottom sheet both
 * pickers use. The wheel shows whatever the adapter supplies, while setData holds a separate list.
 * getData indexes that list with the wheel's current item, so the list must be set, and ordered
 * like the adapter's items, before getData is called.
 */
package com.bellerel.fastorder.Widget.Picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bellerel.fastorder.Interface.WheelView.WheelViewAdapter;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Widget.wheel.WheelView;

import java.util.List;

/**
 * 底部弹出的滚轮选择框，getData()返回滚轮当前项对应的数据。
 */
public class NamePicker<T> {

    private final Dialog dialog;
    private final WheelView wheelView;
    private List<T> data;

    public NamePicker(Context context, WheelViewAdapter adapter) {
        wheelView = new WheelView(context);
        wheelView.setViewAdapter(adapter);
        dialog = createBottomDialog(context, wheelView);
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public T getData() {
        // When the current item is 2, this returns data.get(2). If the list is unset or shorter
        // than the wheel, this call throws.
        return data.get(wheelView.getCurrentItem());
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

    /**
     * 取消/确定按钮栏加上内容，铺满屏幕宽度显示在底部。
     */
    static Dialog createBottomDialog(Context context, View content) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated with a null parent, so the root's width comes from the window
        // layout set below.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_picker, null);
        ((FrameLayout) view.findViewById(R.id.fl_picker_content)).addView(content,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The transparent background replaces the default dialog frame, and the bottom gravity
        // with full width makes the sheet sit along the screen's lower edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
