/*
 * Checks logging in and out against the test server. The SMS path asks for a code and is refused a
 * wrong one with a toast. With the server's last issued code it reaches the main screen and stores
 * the user id and the push alias flag. A second test closes the screens while that login request
 * is pending. A third logs in with a password and uses back on the main and login screens.
 */
package com.bellerel.fastorder.Activities.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.User.Login.QuickLoginFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.DataUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import java.net.HttpCookie;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

import stub.server.Req;

public class LoginActivityTest extends AppTestBase {

    /** Opens the SMS login and asks for a code to the phone; returns the SMS login, once the code is sent. */
    private static View codeSentTo(String phone) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        tap(login.findViewById(R.id.rl_tab_quick));
        // The fragment's view, not the activity's, is the root the helpers search for the phone,
        // code and buttons.
        View quick = QuickLoginFragment.getInstance().getView();
        type(quick, R.id.et_phone, phone);
        tap(quick.findViewById(R.id.bt_getCode));
        // The server records each code it sends, so a non-null last code shows that the request
        // was answered.
        idleUntil(() -> server.state().lastCode(phone) != null);
        return quick;
    }

    @Test
    public void smsCodeLogsInAndSetsThePushAlias() throws Exception {
        View quick = codeSentTo("13800000001");

        type(quick, R.id.et_code, "abcdef");
        tap(quick.findViewById(R.id.bt_login));
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(quick, R.id.et_code, server.state().lastCode("13800000001"));
        tap(quick.findViewById(R.id.bt_login));
        follow(MainActivity.class);
        assertEquals("1", DataUtil.getUserid());
        assertEquals("1", SharedPreferencesUtil.getData("isAlias", ""));
    }

    @Test
    public void leavingBeforeTheSmsLoginAnswersIsSafe() throws Exception {
        View quick = codeSentTo("13800000001");
        type(quick, R.id.et_code, server.state().lastCode("13800000001"));
        synchronized (server.state()) { // the stand-in answers once the screens are gone
            tap(quick.findViewById(R.id.bt_login));
            closeScreens();
        }
        closeScreens();
    }

    @Test
    public void backTwiceOnMainLogsOutAndExits() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        // The session is read before logging out, so the server can later be asked whether it
        // still has a customer.
        String session = cookie(Req.SESSION);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back only warns with a toast, and the screen stays open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // Exiting also logs out. That request is asynchronous, so the test waits for the server to
        // drop the session.
        idleUntil(() -> server.state().sessionCustomer(session) == null);
        assertNull(server.state().sessionCustomer(session));

        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // On the login screen a single back finishes it.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }

    /**
     * Returns the value of the first cookie with this name in the xUtils cookie store, or null
     * when none matches.
     */
    private static String cookie(String name) {
        for (HttpCookie c : DbCookieStore.INSTANCE.getCookies()) {
            if (c.getName().equals(name)) {
                return c.getValue();
            }
        }
        return null;
    }
}
