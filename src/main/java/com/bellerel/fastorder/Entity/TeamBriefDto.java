/*
 * Summarises one team: the Team record, its captain as a Customer, and three Integer counters
 * named for member count, total orders and monthly orders. Every field is a reference, so any of
 * them may be null until set. Nothing here keeps the counts consistent with each other.
 */
package com.bellerel.fastorder.Entity;

import com.bellerel.fastorder.Entity.Mine.Team;

public class TeamBriefDto {

    private Team team ;

    /**
     * Customer comes from this same package, unlike Team, which is imported from the Mine package.
     */
    private Customer captain ;

    private Integer memberNum ;

    private Integer orderAll ;

    private Integer orderMonth ;

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public Customer getCaptain() {
        return captain;
    }

    public void setCaptain(Customer captain) {
        this.captain = captain;
    }

    public Integer getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(Integer memberNum) {
        this.memberNum = memberNum;
    }

    public Integer getOrderAll() {
        return orderAll;
    }

    public void setOrderAll(Integer orderAll) {
        this.orderAll = orderAll;
    }

    public Integer getOrderMonth() {
        return orderMonth;
    }

    public void setOrderMonth(Integer orderMonth) {
        this.orderMonth = orderMonth;
    }
}
