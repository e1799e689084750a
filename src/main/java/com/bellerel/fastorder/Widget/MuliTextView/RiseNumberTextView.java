/*
 * TextView that animates its text from 0.00 up to a target number. Callers set the target with
 * withNumber and the length with setDuration, then call start. Each animation frame formats the
 * current value with two decimals, e.g. "12.50".
 */
package com.bellerel.fastorder.Widget.MuliTextView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从0滚动增长到目标值的TextView，保留两位小数。
 */
public class RiseNumberTextView extends TextView {

    private final DecimalFormat format = new DecimalFormat("0.00");
    private float number;
    /**
     * Duration in milliseconds. If it is left at 0, the animator jumps straight to the final
     * value.
     */
    private long duration;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void withNumber(float number) {
        this.number = number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(format.format(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
