/*
 * Order request made of a store, remark, team flag, taker id and price, plus detail, origin and
 * target addresses. Every field is a boxed or reference type with a plain void setter, so any
 * field never set stays null, nothing is checked or trimmed, and the setters cannot be chained.
 */
package com.bellerel.fastorder.Entity.VO;

import java.io.Serializable;
import java.math.BigDecimal;

public class TakerOrderVo implements Serializable {
    private Long storeId;

    private String remark;

    /**
     * Boxed Byte, so unboxing an unset value throws NullPointerException.
     */
    private Byte isTeam;

    private Long takerId;

    /**
     * BigDecimal keeps the price exact; compare it with compareTo rather than equals, which also
     * weighs scale.
     */
    private BigDecimal takerPrice;

    private String addressDetail;

    private String addressOrigin;

    private String addressTarget;

    public String getAddressTarget() {
        return addressTarget;
    }

    public void setAddressTarget(String addressTarget) {
        this.addressTarget = addressTarget;
    }

    public String getAddressOrigin() {
        return addressOrigin;
    }

    public void setAddressOrigin(String addressOrigin) {
        this.addressOrigin = addressOrigin;
    }

    public BigDecimal getTakerPrice() {
        return takerPrice;
    }

    public void setTakerPrice(BigDecimal takerPrice) {
        this.takerPrice = takerPrice;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Byte getIsTeam() {
        return isTeam;
    }

    public void setIsTeam(Byte isTeam) {
        this.isTeam = isTeam;
    }

    public Long getTakerId() {
        return takerId;
    }

    public void setTakerId(Long takerId) {
        this.takerId = takerId;
    }
}
