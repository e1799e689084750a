package com.bellerel.fastorder.LegWork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.Mine.StudentAuthActivity;
import com.bellerel.fastorder.Activities.TakerNoteActivity;
import com.bellerel.fastorder.R;

import org.junit.Test;

/** E1: take an open errand on the 捎客 tab; E5: the taker guide. */
public class LegFragmentTest extends LegWorkScreens {

    @Test
    public void verifiedStudentTakesAnOpenErrand() throws Exception {
        RecyclerView list = openErrands("13800000003");
        View errand = row(list, 0);
        assertEquals("小明", text(errand, R.id.tv_customer_name));
        assertEquals("帮取快递", text(errand, R.id.tv_brief));
        assertEquals("5.0元", text(errand, R.id.tv_taker_price));
        tap(errand.findViewById(R.id.tv_take));

        waitForToast("接单成功，请点击右上选项查看哦亲");
        waitUntil("taken errand leaves the list", () -> rows(list) == 0);
        assertEquals(4, legwork(1).get("state").getAsInt());
        assertEquals(3, legwork(1).get("takerId").getAsInt());
    }

    @Test
    public void unverifiedTakerIsSentToStudentAuthentication() throws Exception {
        RecyclerView list = openErrands("13800000004");
        tap(row(list, 0).findViewById(R.id.tv_take));
        confirm("未认证");
        assertEquals(StudentAuthActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, legwork(1).get("state").getAsInt());
    }

    @Test
    public void takerGuideOpensFromTheTakerTab() throws Exception {
        tap(takerTab("13800000001").findViewById(R.id.rl_option));
        TakerNoteActivity guide = follow(TakerNoteActivity.class);
        assertTrue(shadowOf(guide.getWindow().getDecorView()).innerText().contains("捎客是校园里顺路帮忙的同学"));
    }

    @Test
    public void aFailedPullShowsNoOldRowsAndAFailedPageIsAskedAgain() throws Exception {
        copies("legworks", 1, 30, null, null); // 31 open errands: a page of 30 and one more
        View tab = takerTab("13800000003");
        RecyclerView list = tab.findViewById(R.id.rv_leg);
        View spring = tab.findViewById(R.id.sv_my_taker);
        pullDown(spring);
        waitUntil("a page of errands", () -> list.getChildCount() > 0 && rows(list) == 30);

        // a refresh empties the list: scrolling binds none of the rows that are gone
        pullDownOfflineThenOnline(list);
        waitUntil("the page again", () -> rows(list) == 30);

        // page 2 fails without network; the next load-more asks for page 2 again
        pullUpOfflineThenOnline(list);
        waitUntil("all 31 errands", () -> rows(list) == 31);
    }

    /** The open errands of the user's university, after a pull on the 捎客 tab. */
    private static RecyclerView openErrands(String phone) throws InterruptedException {
        View tab = takerTab(phone);
        RecyclerView list = tab.findViewById(R.id.rv_leg);
        pullDown(tab.findViewById(R.id.sv_my_taker));
        waitUntil("one open errand", () -> rows(list) == 1);
        return list;
    }
}
