/*
 * Carries only a nullable team id.
 */
package com.bellerel.fastorder.Entity;

public class TeamCustomer {

    private Long teamId;

    public Long getTeamId() {
        return teamId;
    }

    public void setTeamId(Long teamId) {
        this.teamId = teamId;
    }
}
