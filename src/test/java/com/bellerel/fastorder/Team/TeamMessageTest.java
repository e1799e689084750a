package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamMessageActivity;
import com.bellerel.fastorder.R;

import org.junit.Test;

/** F9: the team's messages, newest first. */
public class TeamMessageTest extends TeamTestBase {

    @Test
    public void memberReadsTeamMessages() throws Exception {
        TeamAdminActivity home = teamHome("13800000003");
        clickOption(home.findViewById(R.id.rv_team_option), "团队消息");
        TeamMessageActivity messages = follow(TeamMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.rv_team_message);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("本周团队接单30单，继续加油", text(row(list, 0), R.id.tv_message_content));
        assertEquals("欢迎加入飞毛腿团队", text(row(list, 1), R.id.tv_message_content));
    }
}
