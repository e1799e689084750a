/*
 * Checks TimeButton's countdown. A click runs the listener, disables the button and shows 60
 * seconds left. After 30 seconds of main-looper time it reads 30 seconds. After 60 it is enabled
 * again with its original text.
 */
package com.bellerel.fastorder.Widget.Button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeButtonTest {

    @Test
    public void clickCountsDownThenReenables() {
        TimeButton button = new TimeButton(RuntimeEnvironment.getApplication());
        button.setText("获取验证码");
        // A one-element array lets the anonymous listener increment the count.
        final int[] clicks = {0};
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });

        button.performClick();
        assertEquals(1, clicks[0]);
        assertFalse(button.isEnabled());
        assertEquals("60秒后重新获取", button.getText().toString());

        // idleFor moves the main looper's clock forward and runs the delayed tick messages that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(button.isEnabled());
        assertEquals("30秒后重新获取", button.getText().toString());

        // A further 30 seconds completes the 60, which ends the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }
}
