/*
 * Write-only view object for a leg-work entry: text fields for content, brief, nick name, origin,
 * address, addressHide and university, plus an isTeam byte, a taker id and a taker price; each
 * field has a setter and none has a getter here.
 */
package com.bellerel.fastorder.Entity.VO;

import java.math.BigDecimal;

public class LegWorkVo {

    private String content;

    private String brief;

    private String nickName;

    private String origin;

    private String address;

    private String addressHide;

    private String university;

    private Byte isTeam;

    private Long takerId;

    /**
     * BigDecimal, unlike the Double prices in NewTeamVo, keeps the amount exact.
     */
    private BigDecimal takerPrice;

    public void setContent(String content) {
        this.content = content;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressHide(String addressHide) {
        this.addressHide = addressHide;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public void setIsTeam(Byte isTeam) {
        this.isTeam = isTeam;
    }

    public void setTakerId(Long takerId) {
        this.takerId = takerId;
    }

    public void setTakerPrice(BigDecimal takerPrice) {
        this.takerPrice = takerPrice;
    }
}
