/*
 * Checks where StartActivity sends the user. With no saved login it goes to LoginActivity, and
 * with a remembered login it goes to MainActivity. A login time that is too old leads back to
 * login with rememberMe cleared. Each test ends by following the screen that is started next.
 */
package com.bellerel.fastorder.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.bellerel.fastorder.Activities.User.LoginActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppTestBase {

    @Test
    public void newUserReachesLogin() throws Exception {
        launch();
        follow(LoginActivity.class);
    }

    @Test
    public void rememberedLoginReachesMainWithFiveTabs() throws Exception {
        logIn("13800000001", "123456");
        restart();
        MainActivity main = follow(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager_main);
        // The main pager has five pages; UserInfoActivityTest opens the Mine tab at index 4.
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void expiredLoginGoesBackToLogin() throws Exception {
        logIn("13800000001", "123456");
        // A login time 31 days back, saved in yyyy-MM-dd HH:mm:ss form, is old enough for
        // StartActivity to reject the remembered login.
        Date longAgo = DateUtils.dateMinus(new Date(), DateUnit.DAY, 31);
        SharedPreferencesUtil.putData("login_time", DateUtils.dateToString(longAgo, "yyyy-MM-dd HH:mm:ss"));
        restart();
        follow(LoginActivity.class);
        assertEquals("由于您长时间未登录,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesUtil.getData("rememberMe", "").isEmpty());
    }
}
