/*
 * Checks that the 说明 dialog on the order screen follows the selected tab. The test reads tip_0
 * from the first tab's dialog, dismisses it, switches to the second tab and expects tip_1.
 */
package com.bellerel.fastorder.Fragments.Main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import org.junit.Test;

/** C6: the 订单 tab's "说明" explains the tab that is shown. */
public class OrderNotesTest extends AppTestBase {

    @Test
    public void notesFollowTheSelectedTab() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(3).performClick();
        idle();
        // The fragment's single view is read once, after the fourth tab is clicked and the looper
        // idled; every tab tap and option tap below acts on that view.
        View page = MainOrderFragment.getInstance().getView();
        tap(page.findViewById(R.id.rl_option));
        SweetAlertDialog notes = sweetDialog("说明");
        assertEquals(app().getString(R.string.tip_0), notes.getContentText());
        notes.findViewById(R.id.confirm_button).performClick();

        tap(page.findViewById(R.id.rl_tab_1));
        tap(page.findViewById(R.id.rl_option));
        assertEquals(app().getString(R.string.tip_1), sweetDialog("说明").getContentText());
    }
}
