/*
 * Bundles a TeamEvaluate with its Reply, a name, a logo URL and the Team, so a single object
 * carries what one evaluation entry needs; TeamEvaluateSection collects these objects for each
 * level filter.
 */
package com.bellerel.fastorder.Entity.Evaluate;

import com.bellerel.fastorder.Entity.Mine.Team;

public class TeamEvaluateDto {

    private TeamEvaluate teamEvaluate;

    /**
     * teamReply stays null until setTeamReply runs, so readers must handle an evaluation that has
     * no reply.
     */
    private Reply teamReply;

    private String name;

    private String logoUrl;

    private Team team;

    public TeamEvaluate getTeamEvaluate() {
        return teamEvaluate;
    }

    public void setTeamEvaluate(TeamEvaluate teamEvaluate) {
        this.teamEvaluate = teamEvaluate;
    }

    public Reply getTeamReply() {
        return teamReply;
    }

    public void setTeamReply(Reply teamReply) {
        this.teamReply = teamReply;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }
}
