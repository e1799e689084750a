/*
 * Holds one leg work request as a plain mutable bean: the posting customer and the taker by id,
 * descriptive text, place strings, a price, three byte flags and a creation time. LegWorkDto wraps
 * it with the names, logos and phones of both sides.
 */
package com.bellerel.fastorder.Entity;

import java.math.BigDecimal;
import java.util.Date;

public class LegWork {

    private Long id;

    /**
     * customerId and takerId are Long wrappers, so either can be null, which is different from a
     * stored 0.
     */
    private Long customerId;

    private Long takerId;

    private String nickName;

    private String brief;

    private String content;

    private String origin;

    /**
     * address and addressHide are separate strings; nothing here derives one from the other, so
     * each must be set on its own.
     */
    private String address;

    private String addressHide;

    /**
     * BigDecimal keeps takerPrice exact; compare it with compareTo, because equals treats 5.0 and
     * 5.00 as different.
     */
    private BigDecimal takerPrice;

    /**
     * isTeam, state and isEvaluated are nullable Byte values; unboxing a null one to a byte throws
     * NullPointerException.
     */
    private Byte isTeam;

    private Byte state;

    private Byte isEvaluated;

    /**
     * getCreateTime hands out the stored mutable Date, so a caller that changes it also alters
     * this record.
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getTakerId() {
        return takerId;
    }

    public void setTakerId(Long takerId) {
        this.takerId = takerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressHide() {
        return addressHide;
    }

    public void setAddressHide(String addressHide) {
        this.addressHide = addressHide;
    }

    public BigDecimal getTakerPrice() {
        return takerPrice;
    }

    public void setTakerPrice(BigDecimal takerPrice) {
        this.takerPrice = takerPrice;
    }

    public Byte getIsTeam() {
        return isTeam;
    }

    public void setIsTeam(Byte isTeam) {
        this.isTeam = isTeam;
    }

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public Byte getIsEvaluated() {
        return isEvaluated;
    }

    public void setIsEvaluated(Byte isEvaluated) {
        this.isEvaluated = isEvaluated;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
