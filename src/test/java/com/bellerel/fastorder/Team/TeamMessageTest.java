/*
 * Checks the team messages screen, reached from team 1's home grid. A member sees the two seeded
 * messages, newest first. A next page that was refused or failed is asked for again on the
 * following pull.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamMessageActivity;
import com.bellerel.fastorder.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** F9: the team's messages, newest first. */
public class TeamMessageTest extends TeamTestBase {

    @Test
    public void memberReadsTeamMessages() throws Exception {
        TeamAdminActivity home = teamHome("13800000003");
        // 团队消息 is the grid cell that opens the messages screen. clickOption fails the test if that
        // cell is absent.
        clickOption(home.findViewById(R.id.rv_team_option), "团队消息");
        TeamMessageActivity messages = follow(TeamMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.rv_team_message);
        // The adapter fills only after the answer arrives, so the count is awaited before any row
        // is read.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // The newer message must be at position 0 and the older one at position 1.
        assertEquals("本周团队接单30单，继续加油", text(row(list, 0), R.id.tv_message_content));
        assertEquals("欢迎加入飞毛腿团队", text(row(list, 1), R.id.tv_message_content));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // Fifteen copies of message 1 are added, each with its own text. With the two seeded
        // messages that makes 17. The first page shows 15, so a second page of 2 remains.
        for (int i = 0; i < 15; i++) {
            JsonObject message = server.state().byId("teamMessages", 1).deepCopy();
            message.addProperty("message", "接单提醒" + i);
            server.state().insert("teamMessages", message);
        }
        TeamAdminActivity home = teamHome("13800000003");
        clickOption(home.findViewById(R.id.rv_team_option), "团队消息");
        TeamMessageActivity messages = follow(TeamMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.rv_team_message);
        View spring = messages.findViewById(R.id.sv_team_message);
        idleUntil(() -> list.getAdapter().getItemCount() == 15);

        // refused while the user is out of the team
        JsonArray members = team1().getAsJsonArray("memberIds");
        // Emptying memberIds makes the server refuse the next page. The old array is put back once
        // the refusal toast appears.
        team1().add("memberIds", new JsonArray());
        pullUpAtEnd(spring, list);
        idleUntil(() -> "您不是该团队的成员".equals(ShadowToast.getTextOfLatestToast()));
        team1().add("memberIds", members);
        // failed with no network
        pullUpOfflineThenOnline(list);
        // The count reaches 17 only if page 2 is requested again after the refusal and the offline
        // failure. If the page number had moved on, the next request would ask for an empty page 3
        // and the list would stay at 15.
        idleUntil(() -> list.getAdapter().getItemCount() == 17);
        assertEquals(17, list.getAdapter().getItemCount());
    }
}
