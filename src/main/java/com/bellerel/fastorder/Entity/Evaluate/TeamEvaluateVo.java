/*
 * Carries a team evaluation: its text, anonymous and level values stored as Byte, and the target
 * team's id.
 */
package com.bellerel.fastorder.Entity.Evaluate;

public class TeamEvaluateVo {

    private String content ;

    /**
     * Boxed types let every field stay null until its setter is called.
     */
    private Byte anonymous;

    private Byte level ;

    private Long teamid ;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Byte getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Byte anonymous) {
        this.anonymous = anonymous;
    }

    public Byte getLevel() {
        return level;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public Long getTeamid() {
        return teamid;
    }

    public void setTeamid(Long teamid) {
        this.teamid = teamid;
    }
}
