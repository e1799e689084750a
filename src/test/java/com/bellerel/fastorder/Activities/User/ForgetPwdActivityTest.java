/*
 * Drives the password-reset screen, reached from the login screen, against the test server. Reset
 * runs as a stack of steps inside one frame layout. Each step reuses the same input and button
 * ids, so the helpers always act on the last child. The first test enters a phone, a code and a
 * new password, shows that a wrong code is caught only when the password is submitted, then logs
 * in with the new password.
 */
package com.bellerel.fastorder.Activities.User;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdActivityTest extends AppTestBase {

    @Test
    public void phoneCodeAndNewPasswordResetItAndAWrongCodeGoesBack() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        tap(login.findViewById(R.id.tv_forget_pwd));
        ForgetPwdActivity forget = follow(ForgetPwdActivity.class);
        ViewGroup steps = forget.findViewById(R.id.fl_forgetpwd);
        next(steps, "13800000001", "确定");
        next(steps, "abcdef", "修改密码");
        // The code is checked only here, when the password is submitted: a wrong one goes back to
        // the step whose button reads 确定, which is the code step.
        next(steps, "654321", "确定");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        next(steps, server.state().lastCode("13800000001"), "修改密码");
        type(step(steps), R.id.et_forgetpwd, "654321");
        tap(step(steps).findViewById(R.id.bt_forgetpwd));
        idleUntil(forget::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", server.state().find("customers", "phone", "13800000001").get("password").getAsString());

        Thread.sleep(310);
        logIn(login, "13800000001", "654321");
    }

    @Test
    public void leavingBeforeTheCodeIsSentIsSafe() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        tap(login.findViewById(R.id.tv_forget_pwd));
        ViewGroup steps = follow(ForgetPwdActivity.class).findViewById(R.id.fl_forgetpwd);
        type(step(steps), R.id.et_forgetpwd, "13800000001");
        synchronized (server.state()) { // the stand-in answers once the screens are gone
            tap(step(steps).findViewById(R.id.bt_forgetpwd));
            // Destroys the screens while the reset request is still unanswered.
            closeScreens();
        }
        closeScreens();
    }

    /** Types into the step shown, taps its button and waits for the step whose button reads label. */
    private static void next(ViewGroup steps, String input, String label) throws InterruptedException {
        type(step(steps), R.id.et_forgetpwd, input);
        tap(step(steps).findViewById(R.id.bt_forgetpwd));
        idleUntil(() -> label.equals(((Button) step(steps).findViewById(R.id.bt_forgetpwd)).getText().toString()));
        // idleUntil stops after 10 s without failing, so this assertion is what reports a step
        // that never came.
        assertEquals(label, ((Button) step(steps).findViewById(R.id.bt_forgetpwd)).getText().toString());
    }

    /** The step on top: a step declared in the layout keeps its (hidden) view when the next one is added. */
    private static View step(ViewGroup steps) {
        return steps.getChildAt(steps.getChildCount() - 1);
    }
}
