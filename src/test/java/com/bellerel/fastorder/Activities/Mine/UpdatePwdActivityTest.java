/*
 * Walks the change-password flow from the profile: it requests a code for the logged-in phone,
 * tries a wrong code, then the code the server recorded, and expects a logout to LoginActivity.
 * The steps are stacked children of fl_updatepwd, so each lookup goes through step() to reach the
 * one on top. setPassword fills the code step and the password step in one pass.
 */
package com.bellerel.fastorder.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bellerel.fastorder.Activities.User.LoginActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdatePwdActivityTest extends AppTestBase {

    @Test
    public void codeToTheOwnPhoneChangesThePasswordAndLogsOut() throws Exception {
        logIn("13800000001", "123456");
        UserInfoActivity info = open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
        tap(info.findViewById(R.id.rl_update_pwd));
        UpdatePwdActivity update = follow(UpdatePwdActivity.class);
        ViewGroup steps = update.findViewById(R.id.fl_updatepwd);
        tap(step(steps).findViewById(R.id.bt_code));
        // The code is read back from the server state, so the test waits until one has been
        // recorded for this phone.
        idleUntil(() -> server.state().lastCode("13800000001") != null);

        setPassword(steps, "abcdef", "654321");
        // With a wrong code the flow falls back to the code step, whose bt_next is on top again;
        // only after that is the error toast read.
        idleUntil(() -> step(steps).findViewById(R.id.bt_next) != null);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        // The second attempt reuses the same stacked steps, now with the recorded code.
        setPassword(steps, server.state().lastCode("13800000001"), "654321");
        follow(LoginActivity.class);
        assertEquals("修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isFinishing() && info.isFinishing());
        // An empty saved phone, together with both screens finishing, shows that the change logged
        // the user out. The password is stored exactly as typed, 654321.
        assertEquals("", SharedPreferencesUtil.getData("user_phone", ""));
        assertEquals("654321", server.state().byId("customers", 1).get("password").getAsString());
    }

    /** Types the code, goes on to the password step, types the new password and submits it. */
    private static void setPassword(ViewGroup steps, String code, String password) throws InterruptedException {
        type(step(steps), R.id.et_updatepwd, code);
        tap(step(steps).findViewById(R.id.bt_next));
        type(step(steps), R.id.et_forgetpwd, password);
        tap(step(steps).findViewById(R.id.bt_forgetpwd));
    }

    /** The step on top: the code step declared in the layout keeps its (hidden) view when the next one is added. */
    private static View step(ViewGroup steps) {
        return steps.getChildAt(steps.getChildCount() - 1);
    }
}
