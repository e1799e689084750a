package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamEvaluateActivity;
import com.bellerel.fastorder.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** F10: the team reads its reviews by star level and replies to one. */
public class TeamEvaluateTest extends TeamTestBase {

    @Test
    public void captainFiltersByStarsAndReplies() throws Exception {
        TeamAdminActivity home = teamHome("13800000002");
        clickOption(home.findViewById(R.id.rv_team_option), "团队评价");
        TeamEvaluateActivity reviews = follow(TeamEvaluateActivity.class);
        RecyclerView list = reviews.findViewById(R.id.rv_evaluate);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());

        tap(reviews.findViewById(R.id.tv_eva_3));
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("有点慢，等了半小时", text(row, R.id.tv_eva_content));
        assertEquals(View.GONE, row.findViewById(R.id.rl_reply).getVisibility());

        row.findViewById(R.id.ll_reply).performClick();
        Dialog reply = latestDialog();
        ((EditText) reply.findViewById(R.id.et_dialog_info)).setText("抱歉，下次一定快");
        reply.findViewById(R.id.tv_dialog_confirm).performClick();
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_reply).getVisibility() == View.VISIBLE);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals("抱歉，下次一定快", text(row(list, 0), R.id.tv_reply_content));
        assertEquals("抱歉，下次一定快",
                server.state().byId("teamEvaluations", 2).getAsJsonObject("teamReply").get("content").getAsString());
    }
}
