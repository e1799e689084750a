/*
 * Covers the team's review screen: opened from the team home's grid, filtered by star tabs, and
 * answered through the reply dialog that reply() fills in. Results are read both from the list
 * rows and from the fake server's review records. The tests check that a star tab keeps the rows
 * it loaded earlier until a reply reloads it, and that a reply already given on the server is
 * refused and closes the progress dialog. They also check that a failed second page is asked for
 * again and that the loaded rows survive a reply's reload.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamEvaluateActivity;
import com.bellerel.fastorder.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F10: the team reads its reviews by star level and replies to one. */
public class TeamEvaluateTest extends TeamTestBase {

    @Test
    public void captainFiltersByStarsAndReplies() throws Exception {
        TeamAdminActivity home = teamHome("13800000002");
        clickOption(home.findViewById(R.id.rv_team_option), "团队评价");
        TeamEvaluateActivity reviews = follow(TeamEvaluateActivity.class);
        RecyclerView list = reviews.findViewById(R.id.rv_evaluate);
        // The all tab shows all three of team 1's reviews.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());

        tap(reviews.findViewById(R.id.tv_eva_3));
        // Only one of the three is in the 3-star tab.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("有点慢，等了半小时", text(row, R.id.tv_eva_content));
        // That review has no reply yet, so its reply block is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.rl_reply).getVisibility());

        row.findViewById(R.id.ll_reply).performClick();
        Dialog reply = latestDialog();
        ((EditText) reply.findViewById(R.id.et_dialog_info)).setText("抱歉，下次一定快");
        reply.findViewById(R.id.tv_dialog_confirm).performClick();
        // The row refreshes after the toast, so the wait also needs the reply block at position 0
        // to be visible.
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_reply).getVisibility() == View.VISIBLE);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("抱歉，下次一定快", text(row(list, 0), R.id.tv_reply_content));
        assertEquals("抱歉，下次一定快",
                server.state().byId("teamEvaluations", 2).getAsJsonObject("teamReply").get("content").getAsString());
    }

    @Test
    public void aStarTabShownAgainLoadsAndRepliesInThatTab() throws Exception {
        TeamEvaluateActivity reviews = openReviews();
        RecyclerView list = reviews.findViewById(R.id.rv_evaluate);
        tap(reviews.findViewById(R.id.tv_eva_3));
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        tap(reviews.findViewById(R.id.tv_eva_all));
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // The copy keeps review 2's star level but gets a later createTime, so it sorts ahead of
        // review 2.
        JsonObject review = server.state().byId("teamEvaluations", 2).deepCopy();
        review.addProperty("content", "今天快多了");
        review.addProperty("createTime", 1528200000000L);
        server.state().insert("teamEvaluations", review);

        // the 3-star tab shows what it loaded before; a reply reloads that tab, with the new review
        tap(reviews.findViewById(R.id.tv_eva_3));
        // No wait here: switching back shows the row loaded before, and the new review is not in
        // it yet.
        assertEquals(1, list.getAdapter().getItemCount());
        reply(list, 0, "抱歉，下次一定快");
        // After the reply the tab holds two rows: the newer review at 0 and the replied one at 1.
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("今天快多了", text(row(list, 0), R.id.tv_eva_content));
        assertEquals("抱歉，下次一定快", text(row(list, 1), R.id.tv_reply_content));

        // a teammate answered the new review first: the refusal closes the progress dialog
        JsonObject teammates = new JsonObject();
        teammates.addProperty("content", "谢谢");
        teammates.addProperty("createTime", 1528300000000L);
        review.add("teamReply", teammates);
        reply(list, 0, "谢谢鼓励");
        idleUntil(() -> "该评价已经回复过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must close the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAReplyKeepsTheRows() throws Exception {
        // 3 reviews plus 20 copies make 23; the first page shows 20, and the second page brings
        // the other 3.
        for (int i = 0; i < 20; i++) {
            JsonObject review = server.state().byId("teamEvaluations", 3).deepCopy();
            review.addProperty("content", "不错" + i);
            // Timestamps one apart give the copies a fixed order.
            review.addProperty("createTime", 1527000000000L + i);
            server.state().insert("teamEvaluations", review);
        }
        TeamEvaluateActivity reviews = openReviews();
        RecyclerView list = reviews.findViewById(R.id.rv_evaluate);
        idleUntil(() -> list.getAdapter().getItemCount() == 20);

        pullUpOfflineThenOnline(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 23);
        assertEquals(23, list.getAdapter().getItemCount());

        // the reply reloads the first page in place
        reply(list, 0, "谢谢");
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_reply).getVisibility() == View.VISIBLE);
        // The reply reloads the first page in place, so the count stays at 23 instead of dropping
        // back to 20.
        assertEquals(23, list.getAdapter().getItemCount());
    }

    private static TeamEvaluateActivity openReviews() throws InterruptedException {
        TeamAdminActivity home = teamHome("13800000002");
        clickOption(home.findViewById(R.id.rv_team_option), "团队评价");
        TeamEvaluateActivity reviews = follow(TeamEvaluateActivity.class);
        RecyclerView list = reviews.findViewById(R.id.rv_evaluate);
        // Waits only for some rows, since each test seeds a different count.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return reviews;
    }

    /** Taps the reply button of the row at position and sends the text. */
    private static void reply(RecyclerView list, int position, String text) throws InterruptedException {
        row(list, position).findViewById(R.id.ll_reply).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_info)).setText(text);
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }
}
