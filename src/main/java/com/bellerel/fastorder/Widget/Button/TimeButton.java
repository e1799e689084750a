/*
 * QuickTimeButton whose click listener is wrapped so each click runs the caller's listener and
 * then starts the countdown.
 */
package com.bellerel.fastorder.Widget.Button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 点击即开始倒计时的验证码按钮：先执行调用者设置的点击事件(xUtils的@Event)，再开始倒计时。
 */
public class TimeButton extends QuickTimeButton {

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Passing null clears the listener without wrapping it.
        if (l == null) {
            super.setOnClickListener(null);
            return;
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's code runs first while the original text still shows; if it throws,
                // the countdown doesn't start.
                l.onClick(v);
                start();
            }
        });
    }
}
