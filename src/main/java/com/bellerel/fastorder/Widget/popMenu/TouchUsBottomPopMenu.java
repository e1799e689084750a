/*
 * Bottom menu whose first row shows a call label with the given number. Tapping that row closes
 * the menu and opens the dialer with the number filled in. The view is built once in the
 * constructor, and show wraps it in a new dialog each time. showBottom is also used by
 * UpLoadImageBottomPopMenu to present its menu.
 */
package com.bellerel.fastorder.Widget.popMenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bellerel.fastorder.R;

/**
 * 底部联系菜单：点击号码打开拨号界面。
 */
public class TouchUsBottomPopMenu<T> {

    private final View view;
    private Dialog dialog;

    public TouchUsBottomPopMenu(Context context, final String phone) {
        view = LayoutInflater.from(context).inflate(R.layout.widget_bottom_menu, null);
        TextView tv_call = (TextView) view.findViewById(R.id.tv_menu_first);
        tv_call.setText("呼叫 " + phone);
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is needed.
                v.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
        view.findViewById(R.id.tv_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show(Activity activity) {
        dialog = showBottom(activity, view);
    }

    /**
     * 菜单铺满宽度，从屏幕底部滑入。
     */
    static Dialog showBottom(Activity activity, View menu) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(menu);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The slide-in animation starts after show, so it runs on a view that is already attached
        // and visible.
        dialog.show();
        menu.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in));
        return dialog;
    }
}
