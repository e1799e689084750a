/*
 * Write-only view object for a new team: its id, name, logo address and brief, plus legPrice and
 * foodPrice.
 */
package com.bellerel.fastorder.Entity.VO;

public class NewTeamVo {

    private Long teamId;

    private String name;

    private String logoUrl;

    private String brief;

    /**
     * Double, not BigDecimal as in Food, so these prices are binary floating point and can't hold
     * every two-decimal amount exactly.
     */
    private Double legPrice;

    private Double foodPrice;

    public void setTeamId(Long teamId) {
        this.teamId = teamId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setLegPrice(Double legPrice) {
        this.legPrice = legPrice;
    }

    public void setFoodPrice(Double foodPrice) {
        this.foodPrice = foodPrice;
    }
}
