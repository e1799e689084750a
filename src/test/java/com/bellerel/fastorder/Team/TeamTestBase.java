package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.AppTestBase;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Ways into the team screens, and reading and tapping their lists, for the team tests. */
abstract class TeamTestBase extends AppTestBase {

    /** Logs in and shows the Mine tab of the main screen. */
    static View mineTab(String phone) throws InterruptedException {
        MainActivity main = logIn(phone, "123456");
        ViewPager pager = main.findViewById(R.id.pager_main);
        pager.setCurrentItem(4);
        idle();
        View mine = main.findViewById(R.id.rl_team);
        assertNotNull("the Mine tab is not shown", mine);
        return main.getWindow().getDecorView();
    }

    /** Logs in and opens team 1's home as MineFragment does, once its option grid is filled. */
    static TeamAdminActivity teamHome(String phone) throws InterruptedException {
        logIn(phone, "123456");
        TeamAdminActivity home = open(TeamAdminActivity.class,
                new Intent(app(), TeamAdminActivity.class).putExtra("team_id", 1L));
        RecyclerView grid = home.findViewById(R.id.rv_team_option);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The texts of the grid's cells, in order. */
    static List<String> options(RecyclerView grid) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(text(row(grid, i), R.id.tv_option));
        }
        return names;
    }

    static void clickOption(RecyclerView grid, String name) throws InterruptedException {
        int i = options(grid).indexOf(name);
        if (i < 0) {
            throw new AssertionError("no option " + name);
        }
        row(grid, i).performClick();
    }

    /** The laid-out row view at position. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }


    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is shown", dialog);
        return dialog;
    }

    static JsonObject team1() {
        return server.state().byId("teams", 1);
    }
}
