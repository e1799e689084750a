/*
 * Covers the member list that members see and the captain's member management. memberAdmin opens
 * the admin list from the team home and waits for its two rows; addByPhone fills and sends the add
 * dialog; refusal returns the toast that an add produces. The checks read team 1's memberIds array
 * from the fake server as JSON text, so the order of the ids matters.
 */
package com.bellerel.fastorder.Team;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.bellerel.fastorder.Activities.Team.TeamAdminActivity;
import com.bellerel.fastorder.Activities.Team.TeamMemberActivity;
import com.bellerel.fastorder.Activities.Team.TeamMemberAdminActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** F7 and F8: members see the member list; the captain adds a member by phone and taps one to remove it. */
public class TeamMemberTest extends TeamTestBase {

    private static TeamMemberAdminActivity memberAdmin() throws InterruptedException {
        TeamAdminActivity home = teamHome("13800000002");
        clickOption(home.findViewById(R.id.rv_team_option), "成员管理");
        TeamMemberAdminActivity admin = follow(TeamMemberAdminActivity.class);
        RecyclerView list = admin.findViewById(R.id.rv_member);
        // Team 1 starts with two people, ids 2 and 3.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        return admin;
    }

    private static void addByPhone(TeamMemberAdminActivity admin, String phone) throws InterruptedException {
        tap(admin.findViewById(R.id.bt_add_member));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_info)).setText(phone);
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    private static String refusal(TeamMemberAdminActivity admin, String phone) throws InterruptedException {
        ShadowToast.reset();
        addByPhone(admin, phone);
        // Because of the reset above, a non-null toast can only come from this add.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String members() {
        // The JSON text keeps order, for example "[2,3,1]" once user 1 is appended.
        return team1().getAsJsonArray("memberIds").toString();
    }

    @Test
    public void memberSeesCaptainAndMembers() throws Exception {
        TeamAdminActivity home = teamHome("13800000003");
        clickOption(home.findViewById(R.id.rv_team_option), "团队成员");
        TeamMemberActivity screen = follow(TeamMemberActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_member);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("老王", text(row(list, 0), R.id.tv_member_name));
        // The captain is listed first, then the member.
        assertEquals("队长", text(row(list, 0), R.id.tv_member_position));
        assertEquals("小红", text(row(list, 1), R.id.tv_member_name));
        assertEquals("队员", text(row(list, 1), R.id.tv_member_position));
    }

    @Test
    public void captainAddsAndRemovesAMember() throws Exception {
        TeamMemberAdminActivity admin = memberAdmin();
        RecyclerView list = admin.findViewById(R.id.rv_member);

        addByPhone(admin, "13800000001");
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // A new member is appended after the existing ids.
        assertEquals("[2,3,1]", members());
        assertEquals("小明", text(row(list, 2), R.id.tv_member_name));

        // Row 1 is member 3; once removal is confirmed, memberIds becomes [2,1] and the added
        // member moves up to row 1.
        row(list, 1).performClick();
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[2,1]", members());
        assertEquals("小明", text(row(list, 1), R.id.tv_member_name));
    }

    @Test
    public void unknownPhonesAndMembersOfOtherTeamsCannotBeAdded() throws Exception {
        TeamMemberAdminActivity admin = memberAdmin();
        // Two refusals: an unregistered phone, and a user who already belongs to another team.
        assertEquals("该手机号还没有注册", refusal(admin, "13899999999"));
        assertEquals("该用户已经加入了团队", refusal(admin, "13800000021"));
        assertEquals("[2,3]", members());
    }

    @Test
    public void withoutTheStoredUserNoMemberIsAddedOrRemoved() throws Exception {
        TeamMemberAdminActivity admin = memberAdmin();
        SharedPreferencesUtil.clearData();
        tap(admin.findViewById(R.id.bt_add_member));
        // The toast is checked without waiting; the add dialog is refused straight away.
        assertEquals("亲不是队长，没有操作权限哦", ShadowToast.getTextOfLatestToast());

        row(admin.findViewById(R.id.rv_member), 1).performClick();
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("该操作需要队长才能进行哦亲", ShadowToast.getTextOfLatestToast());
        // Neither the add nor the removal changed memberIds.
        assertEquals("[2,3]", members());
    }
}
