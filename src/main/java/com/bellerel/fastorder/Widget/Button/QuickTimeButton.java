/*
 * Button that counts down from 60 seconds on the main thread: start() disables it and shows the
 * seconds left, tick reposts itself each second, and the last tick restores the saved text and
 * re-enables it.
 */
package com.bellerel.fastorder.Widget.Button;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码的倒计时按钮：start()后不可点击并显示剩余秒数，倒计时结束恢复原来的文字。
 */
public class QuickTimeButton extends Button {

    private static final int COUNT_SECONDS = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence originalText;
    private int remaining;

    /**
     * From 60 it shows 59 down to 1, then restores at 0, so the button stays disabled for 60
     * seconds.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining > 0) {
                setText(remaining + "秒后重新获取");
                handler.postDelayed(this, 1000);
            } else {
                setText(originalText);
                setEnabled(true);
            }
        }
    };

    public QuickTimeButton(Context context) {
        super(context);
    }

    public QuickTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时
     */
    public void start() {
        originalText = getText();
        remaining = COUNT_SECONDS;
        setEnabled(false);
        setText(remaining + "秒后重新获取");
        handler.postDelayed(tick, 1000);
    }

    /**
     * 界面销毁时停止计时
     */
    public void onDestroy() {
        // Removes the pending tick so nothing updates the view afterwards; the button is left as
        // it was.
        handler.removeCallbacks(tick);
    }
}
