/*
 * Checks what the Mine tab's team row opens: the team home with the captain's or the member's
 * option grid, or an explanatory text screen for a user without a team. openFromMine waits until
 * the Mine fragment holds the user's team record before tapping the row. The last test opens the
 * team home directly. It shows that the balance and order rows do nothing until the team loads,
 * and that with the stored user cleared the captain gets the member grid and the member balance
 * screen.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamBalanceActivity;
import com.bellerel.fastorder.Activities.TextContentActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Fragments.Main.MineFragment;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** F1 and I13: the Mine tab's team row opens the team home, or the "join a team" text without a team. */
public class TeamHomeTest extends TeamTestBase {

    private static TeamAdminActivity openFromMine(String phone) throws InterruptedException {
        View mine = mineTab(phone);
        // The tap waits until MineFragment's teamCustomer field is set, read by reflection, so the
        // row acts on a loaded team record.
        idleUntil(() -> ReflectionHelpers.getField(MineFragment.getInstance(), "teamCustomer") != null);
        tap(mine.findViewById(R.id.rl_team));
        TeamAdminActivity home = follow(TeamAdminActivity.class);
        RecyclerView grid = home.findViewById(R.id.rv_team_option);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        return home;
    }

    @Test
    public void captainGetsTheAdminGrid() throws Exception {
        TeamAdminActivity home = openFromMine("13800000002");
        assertEquals("飞毛腿", text(home.findViewById(android.R.id.content), R.id.tv_team_name));
        // Only the first five options are compared.
        assertEquals(Arrays.asList("团队展示", "编辑团队", "成员管理", "团队消息", "团队评价"),
                options(home.findViewById(R.id.rv_team_option)).subList(0, 5));
    }

    @Test
    public void memberGetsTheMemberGrid() throws Exception {
        TeamAdminActivity home = openFromMine("13800000003");
        assertEquals(Arrays.asList("团队展示", "团队成员", "团队消息", "团队评价"),
                options(home.findViewById(R.id.rv_team_option)).subList(0, 4));
    }

    @Test
    public void userWithoutTeamReadsHowToJoin() throws Exception {
        View mine = mineTab("13800000001");
        // the answer (no team) changes nothing on screen: give it time to arrive
        long until = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > until);
        tap(mine.findViewById(R.id.rl_team));
        TextContentActivity text = follow(TextContentActivity.class);
        assertEquals("捎客团队说明", text(text.findViewById(android.R.id.content), R.id.tv_title));
        assertTrue(text(text.findViewById(android.R.id.content), R.id.tv_text_content).startsWith("捎客团队说明"));
    }

    @Test
    public void rowsWaitForTheTeamAndAMissingStoredUserIsNoCaptain() throws Exception {
        logIn("13800000002", "123456");
        Intent intent = new Intent(app(), TeamAdminActivity.class).putExtra("team_id", 1L);
        offline();
        TeamAdminActivity home = open(TeamAdminActivity.class, intent);
        // Clearing the recorded starts means the null check below reflects only the two taps.
        shadowOf(app()).clearNextStartedActivities();
        tap(home.findViewById(R.id.rl_team_balance));
        tap(home.findViewById(R.id.rl_team_order));
        // Offline, the team never loads, so neither tap starts a screen.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        online();
        SharedPreferencesUtil.clearData();
        home = open(TeamAdminActivity.class, intent);
        RecyclerView grid = home.findViewById(R.id.rv_team_option);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        // Without the stored user the captain is not recognised, so the member grid is shown.
        assertEquals(Arrays.asList("团队展示", "团队成员", "团队消息", "团队评价"), options(grid).subList(0, 4));
        tap(home.findViewById(R.id.rl_team_balance));
        // follow requires that the member balance screen, not the admin one, was started.
        follow(TeamBalanceActivity.class);
    }
}
