/*
 * Checks the team profile screen and its reviews tab. It covers the brief's name, captain, member
 * count and price, how reviewers are shown, and replies on recycled rows. It also checks that a
 * failed review page is fetched again, and that closing the screen before the server answers
 * throws nothing.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamShowActivity;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** F5: a team's profile: its brief with captain and counts, and its reviews. */
public class TeamShowTest extends TeamTestBase {

    @Test
    public void profileShowsBriefAndReviews() throws Exception {
        TeamAdminActivity home = teamHome("13800000003");
        clickOption(home.findViewById(R.id.rv_team_option), "团队展示");
        TeamShowActivity show = follow(TeamShowActivity.class);
        View screen = show.getWindow().getDecorView();

        // The brief loads after the screen opens, so the member count is awaited before the other
        // fields are read.
        idleUntil(() -> "2名".equals(text(screen, R.id.tv_member)));
        assertEquals("飞毛腿", text(screen, R.id.tv_team_name));
        // The captain's name is shown with a leading asterisk mask, not in full.
        assertEquals("*老王", text(screen, R.id.tv_captain_name));
        assertEquals("2名", text(screen, R.id.tv_member));
        assertEquals("3.0元", text(screen, R.id.tv_leg_price));

        tap(show.findViewById(R.id.rl_tab_evaluate));
        RecyclerView reviews = show.findViewById(R.id.rv_team_evaluate);
        idleUntil(() -> reviews.getAdapter().getItemCount() == 3);
        assertEquals(3, reviews.getAdapter().getItemCount());
        View newest = row(reviews, 0);
        assertEquals("态度很好", text(newest, R.id.tv_eva_content));
        assertEquals("***阿强", text(newest, R.id.tv_customer_name));
        // An anonymous review shows the fixed label 匿名用户 in place of a reviewer name.
        assertEquals("匿名用户", text(row(reviews, 1), R.id.tv_customer_name));
        View replied = row(reviews, 2);
        assertEquals("谢谢支持，欢迎再来", text(replied, R.id.tv_reply_content));
        // Only the review at position 2 has a reply, so its reply block is visible.
        assertEquals(View.VISIBLE, replied.findViewById(R.id.rl_reply).getVisibility());
        // reused binds row 2's view again to the data at position 0. The reply block must go back
        // to GONE, or a recycled view would keep showing the previous review's reply.
        assertEquals(View.GONE, reused(reviews, 2, 0).findViewById(R.id.rl_reply).getVisibility());
    }

    @Test
    public void aFailedPullForMoreReviewsIsAskedAgain() throws Exception {
        for (int i = 0; i < 20; i++) { // 23 reviews of team 1: a second page of 3
            server.state().insert("teamEvaluations", server.state().byId("teamEvaluations", 2).deepCopy());
        }
        // The team extra is made from team 1's JSON through JsonUtils, so the profile opens
        // directly without going through the home grid.
        Team team = JsonUtils.jsonToPojo(team1().toString(), Team.class);
        TeamShowActivity show = open(TeamShowActivity.class, new Intent(app(), TeamShowActivity.class).putExtra("team", team));
        tap(show.findViewById(R.id.rl_tab_evaluate));
        RecyclerView reviews = show.findViewById(R.id.rv_team_evaluate);
        // The first page holds 20 of the 23 reviews.
        idleUntil(() -> reviews.getAdapter().getItemCount() == 20);
        pullUpOfflineThenOnline(reviews);
        // The count reaches 23 only if the failed second page is requested again on the next pull.
        idleUntil(() -> reviews.getAdapter().getItemCount() == 23);
        assertEquals(23, reviews.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheProfileIsAnsweredIsSafe() throws Exception {
        Team team = JsonUtils.jsonToPojo(team1().toString(), Team.class);
        server.state().table("teams").remove(team1()); // disbanded: the stand-in refuses its info and reviews
        synchronized (server.state()) { // and answers only once the user has left
            Robolectric.buildActivity(TeamShowActivity.class, new Intent(app(), TeamShowActivity.class).putExtra("team", team))
                    .setup().pause().stop().destroy();
        }
        // Idling one more second gives the held-back refusals time to reach the destroyed
        // activity. The test passes if nothing throws while they are handled.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }
}
