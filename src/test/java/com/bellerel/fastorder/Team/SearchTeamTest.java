/*
 * Covers both team search screens: the open search reached from the Mine tab, and the picker that
 * the errand editor starts for a result. Each test types into the search field and waits for the
 * list to settle, checking that a team of another university never appears. The picker test hands
 * the picked team back to the errand screen through the recorded start intent. addTeams and
 * searchMore build a second page of results for either screen and check that a failed pull-up is
 * asked for again.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.LegWork.LegWorkEditActivity;
import com.bellerel.fastorder.Activities.Team.SearchMyTeamActivity;
import com.bellerel.fastorder.Activities.Team.SearchTeamActivity;
import com.bellerel.fastorder.Activities.Team.TeamShowActivity;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import com.google.gson.JsonObject;

import org.junit.Test;

/** F11 and F12: search the teams of the user's university; pick one for an errand. */
public class SearchTeamTest extends TeamTestBase {

    @Test
    public void searchTeamsOfMyUniversityAndOpenOne() throws Exception {
        View mine = mineTab("13800000001");
        clickOption(mine.findViewById(R.id.rv_mine_option), "捎客团队");
        SearchTeamActivity search = follow(SearchTeamActivity.class);
        RecyclerView list = search.findViewById(R.id.rv_team);
        // Before anything is typed, the list already holds the one team of the user's university.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("飞毛腿", text(row(list, 0), R.id.tv_team_name));

        // 天大快跑 belongs to another university
        type(search.getWindow().getDecorView(), R.id.et_team_search, "快跑");
        // Both the adapter count and the child views are checked, so no stale row stays on screen.
        idleUntil(() -> list.getAdapter().getItemCount() == 0 && list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());
        type(search.getWindow().getDecorView(), R.id.et_team_search, "飞毛");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).performClick();
        TeamShowActivity show = follow(TeamShowActivity.class);
        assertEquals("飞毛腿", ((Team) show.getIntent().getSerializableExtra("team")).getName());
    }

    @Test
    public void pickTheTeamForAnErrand() throws Exception {
        logIn("13800000001", "123456");
        LegWorkEditActivity errand = open(LegWorkEditActivity.class, new Intent(app(), LegWorkEditActivity.class));
        tap(errand.findViewById(R.id.rl_taker_way));
        // The taker-way choice is confirmed in its dialog before the team row is tapped.
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        tap(errand.findViewById(R.id.rl_taker_team));
        // The start intent is peeked before follow takes it, because receiveResult below needs the
        // exact request the errand screen sent.
        Intent request = shadowOf(app()).peekNextStartedActivity();
        SearchMyTeamActivity pick = follow(SearchMyTeamActivity.class);
        RecyclerView list = pick.findViewById(R.id.rv_team);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        type(pick.getWindow().getDecorView(), R.id.et_team_search, "快跑");
        idleUntil(() -> list.getChildCount() == 0);
        assertEquals(0, list.getChildCount());
        type(pick.getWindow().getDecorView(), R.id.et_team_search, "飞毛");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).findViewById(R.id.bt_selectTeam).performClick();
        // The picker must end with RESULT_OK; Robolectric does not route results itself, so the
        // next line hands the result to the errand screen.
        assertEquals(SearchMyTeamActivity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(errand).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("飞毛腿", text(errand.getWindow().getDecorView(), R.id.tv_taker_team));
        // The picked team travels back as a Serializable "team" extra with id 1.
        assertEquals(1L, (long) ((Team) shadowOf(pick).getResultIntent().getSerializableExtra("team")).getId());
    }

    @Test
    public void aSearchPageThatFailedIsAskedForAgain() throws Exception {
        addTeams();
        View mine = mineTab("13800000001");
        clickOption(mine.findViewById(R.id.rv_mine_option), "捎客团队");
        searchMore(follow(SearchTeamActivity.class));
    }

    @Test
    public void aPickPageThatFailedIsAskedForAgain() throws Exception {
        addTeams();
        logIn("13800000001", "123456");
        // The picker needs the university extra; here it is the value stored at login.
        searchMore(open(SearchMyTeamActivity.class, new Intent(app(), SearchMyTeamActivity.class)
                .putExtra("university", (String) SharedPreferencesUtil.getData("university", ""))));
    }

    /** 15 more teams named after 飞毛腿, so a search for it takes two pages. */
    private static void addTeams() {
        // Fifteen renamed copies plus the original give 16 teams that match a search for the
        // original name.
        for (int i = 0; i < 15; i++) {
            JsonObject team = team1().deepCopy();
            team.addProperty("name", "飞毛腿" + i);
            server.state().insert("teams", team);
        }
    }

    /** Searches 飞毛腿; its second page fails with no network, and the next pull brings it. */
    private static void searchMore(Activity search) throws Exception {
        RecyclerView list = search.findViewById(R.id.rv_team);
        View spring = search.findViewById(R.id.sv_search_team);
        type(search.getWindow().getDecorView(), R.id.et_team_search, "飞毛腿");
        // A search page holds 15 teams, so the first load shows 15 of the 16.
        idleUntil(() -> list.getAdapter().getItemCount() == 15);

        pullUpOfflineThenOnline(list);
        // The 16th team appears only if the page that failed offline is asked for again.
        idleUntil(() -> list.getAdapter().getItemCount() == 16);
        assertEquals(16, list.getAdapter().getItemCount());
    }
}
