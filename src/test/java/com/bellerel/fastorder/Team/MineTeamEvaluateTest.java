/*
 * Opens the logged-in user's own team reviews from the Mine tab's option grid. It checks the rows,
 * checks that an empty next page is reported by a toast, and checks that tapping a review opens
 * the team profile with that team passed in the intent. A second test seeds 21 reviews so that a
 * failed second-page pull must be asked for again.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.Mine.MineTeamEvaluateActivity;
import com.bellerel.fastorder.Activities.Team.TeamShowActivity;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** I12: the user's own reviews of teams; a review opens its team's profile. */
public class MineTeamEvaluateTest extends TeamTestBase {

    @Test
    public void myTeamReviewsOpenTheTeam() throws Exception {
        View mine = mineTab("13800000001");
        clickOption(mine.findViewById(R.id.rv_mine_option), "团队评价");
        MineTeamEvaluateActivity screen = follow(MineTeamEvaluateActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_mine_evaluate);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("小明", text(screen.getWindow().getDecorView(), R.id.tv_username));
        assertEquals("飞毛腿", text(row(list, 0), R.id.tv_name));
        assertEquals("有点慢，等了半小时", text(row(list, 0), R.id.tv_eva_content));
        assertEquals("谢谢支持，欢迎再来", text(row(list, 1), R.id.tv_reply_content));
        // Row 1 shows a reply; after reused(list, 1, 0) the reply block must be hidden, so a view
        // holder does not carry a reply over from another row.
        assertEquals(View.GONE, reused(list, 1, 0).findViewById(R.id.rl_reply).getVisibility());

        // the next page holds nothing more
        pullUp(screen.findViewById(R.id.sv_mine_evaluate));
        // Only two reviews exist, so the pull-up finds nothing; it must report this with a toast
        // and leave the count at 2.
        idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.rl_detail).performClick();
        TeamShowActivity show = follow(TeamShowActivity.class);
        // The team reaches the profile screen as a Serializable extra under "team".
        assertEquals("飞毛腿", ((Team) show.getIntent().getSerializableExtra("team")).getName());
    }

    @Test
    public void aFailedPullForMoreReviewsIsAskedAgain() throws Exception {
        copies("teamEvaluations", 2, 19, null, null); // 21 team reviews of 小明: a second page of 1
        View mine = mineTab("13800000001");
        clickOption(mine.findViewById(R.id.rv_mine_option), "团队评价");
        RecyclerView list = follow(MineTeamEvaluateActivity.class).findViewById(R.id.rv_mine_evaluate);
        // With pages of 20, the first load shows 20 of the 21 reviews, and only a retried pull
        // adds the last one.
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        pullUpOfflineThenOnline(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());
    }
}
