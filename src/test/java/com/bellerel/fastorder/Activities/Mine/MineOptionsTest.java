/*
 * Robolectric tests of the settings, FAQ and feedback options on the Mine tab. Most tests log in
 * through tapOption, switch the pager to the Mine tab and tap a grid entry by its label. They then
 * follow the started activity and check its text, the loaded page, or the feedback row the server
 * stored. The About Us test instead opens the screen directly, with no main screen behind it.
 */
package com.bellerel.fastorder.Activities.Mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.TextContentActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.Fragments.Main.MineFragment;
import com.bellerel.fastorder.R;
import com.google.gson.JsonObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings, FAQ and feedback options of the Mine tab's grid. */
public class MineOptionsTest extends AppTestBase {

    @Test
    public void settingsShowAboutUsAndTheAgreement() throws Exception {
        MainActivity main = tapOption("应用设置");
        SettingActivity setting = follow(SettingActivity.class);
        tap(setting.findViewById(R.id.rl_aboutUs));
        AboutUsActivity about = follow(AboutUsActivity.class);
        // The version text is built from MainActivity's own version.
        assertEquals("快点校园点餐 版本：" + main.getVersion(),
                ((TextView) about.findViewById(R.id.tv_company_version)).getText().toString());

        tap(setting.findViewById(R.id.rl_agreement));
        TextContentActivity agreement = follow(TextContentActivity.class);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) agreement.findViewById(R.id.tv_text_content)).getText().length() > 0);
    }

    @Test
    public void aboutUsOpensWithoutTheMainScreen() throws Exception {
        AboutUsActivity about = open(AboutUsActivity.class, new Intent(app(), AboutUsActivity.class));
        // Without a main screen, the text falls back to a fixed placeholder for the version.
        assertEquals("快点校园点餐 版本：未知版本", text(about.getWindow().getDecorView(), R.id.tv_company_version));
    }

    @Test
    public void faqShowsTheServersPage() throws Exception {
        tapOption("常见问题");
        FAQActivity faq = follow(FAQActivity.class);
        FrameLayout page = faq.findViewById(R.id.fl_web_contain);
        idleUntil(() -> page.getChildCount() > 0);
        // The FAQ page is loaded as HTML data into a WebView inside the frame. The server's page
        // contents are checked, not a URL.
        String html = shadowOf((WebView) page.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("怎样成为捎客？"));
    }

    @Test
    public void feedbackIsSentWithTheUsersNameAndPhone() throws Exception {
        tapOption("意见反馈");
        FeedBackAcitivity feedback = follow(FeedBackAcitivity.class);
        // The phone field is filled in beforehand with the logged-in account's number.
        assertEquals("13800000001", ((EditText) feedback.findViewById(R.id.et_user_phone)).getText().toString());
        type(feedback.getWindow().getDecorView(), R.id.et_feedback_content, "希望多些夜宵店");
        tap(feedback.findViewById(R.id.bt_feedback));
        // Waits both for the stored row and for the success dialog, so the asserts below don't run
        // while the request is in flight.
        idleUntil(() -> server.state().table("feedbacks").size() == 1
                && "反馈成功".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        assertEquals("反馈成功", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        JsonObject row = server.state().table("feedbacks").get(0);
        // The name sent is the account's name, which the user never typed on this screen.
        assertEquals("小明", row.get("username").getAsString());
        assertEquals("希望多些夜宵店", row.get("content").getAsString());
    }

    @Test
    public void feedbackTakesAPhoneStartingWith19() throws Exception {
        tapOption("意见反馈");
        FeedBackAcitivity feedback = follow(FeedBackAcitivity.class);
        // Typing over the filled-in number shows that a number starting with 199 passes the phone
        // check and is stored as typed.
        type(feedback.getWindow().getDecorView(), R.id.et_user_phone, "19912345678");
        type(feedback.getWindow().getDecorView(), R.id.et_feedback_content, "希望多些夜宵店");
        tap(feedback.findViewById(R.id.bt_feedback));
        idleUntil(() -> server.state().table("feedbacks").size() == 1);
        assertEquals("19912345678", server.state().table("feedbacks").get(0).get("phone").getAsString());
    }

    /** Logs in as 小明, opens the Mine tab and taps the grid option named name. */
    private static MainActivity tapOption(String name) throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        ((ViewPager) main.findViewById(R.id.pager_main)).setCurrentItem(4);
        RecyclerView grid = MineFragment.getInstance().getView().findViewById(R.id.rv_mine_option);
        idleUntil(() -> grid.getChildCount() > 0);
        clickText(grid, name);
        return main;
    }
}
