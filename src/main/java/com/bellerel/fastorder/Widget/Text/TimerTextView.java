/*
 * Countdown text. beginRun shows the current count at once, then a main-thread runnable subtracts
 * one each second and redraws until the count reaches zero. Set the count before beginRun; stopRun
 * removes the pending tick.
 */
package com.bellerel.fastorder.Widget.Text;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 支付倒计时：显示剩余的"分:秒"，到0时显示"支付超时"。
 */
public class TimerTextView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long secondCount;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondCount--;
            show();
            if (secondCount > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSecondCount(long secondCount) {
        this.secondCount = secondCount;
    }

    public void beginRun() {
        // Removing the pending tick first keeps a second call from running two ticks per second.
        handler.removeCallbacks(tick);
        show();
        handler.postDelayed(tick, 1000);
    }

    public void stopRun() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        if (secondCount > 0) {
            // 125 seconds shows as 02:05. Above 99 minutes, the minute field simply grows wider.
            setText(String.format(Locale.CHINA, "%02d:%02d", secondCount / 60, secondCount % 60));
        } else {
            setText("支付超时");
        }
    }
}
