/*
 * Holds one delivery order as plain getter and setter fields. These are the ids that link it to a
 * customer, a courier and a store, its addresses and remark, money amounts in BigDecimal, Byte
 * status markers, and two timestamps. Implementing Serializable lets an instance travel in
 * serialized form, and every field type used here (Long, String, BigDecimal, Byte and Date) is
 * serializable too. No method checks or derives anything, so every field may be null until it is
 * set.
 */
package com.bellerel.fastorder.Entity.Order;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TakerOrder implements Serializable {

    /**
     * 主键id
     */
    private Long id;

    private String remark ;

    private String addressTarget; //目的地址

    private String addressOrigin; //初始地址

    /**
     * BigDecimal keeps money amounts exact in decimal form, so sums of prices and fees do not pick
     * up binary rounding errors.
     */
    private BigDecimal takerPrice ;

    private BigDecimal packFee ;

    private String addressDetail;

    /**
     * 顾客主键id
     */
    private Long customerId;

    /**
     * 外卖员主键id
     */
    private Long takerId;
    /**
     * 所点餐店id
     */
    private Long storeId;

    /**
     * The Byte markers below accept any value from -128 to 127, or null. Nothing in this class
     * limits them to particular codes.
     */
    private Byte isTeam;

    private Byte state;

    private Byte evaluated;


    /**
     * 是否删除
     */
    private Byte isDel;

    private Byte isPrint ;
    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 更新时间
     */
    private Date updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Byte getIsPrint() {
        return isPrint;
    }

    public void setIsPrint(Byte isPrint) {
        this.isPrint = isPrint;
    }

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Byte getEvaluated() {
        return evaluated;
    }

    public void setEvaluated(Byte evaluated) {
        this.evaluated = evaluated;
    }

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

    public BigDecimal getPackFee() {
        return packFee;
    }

    public void setPackFee(BigDecimal packFee) {
        this.packFee = packFee;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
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

    public Byte getIsDel() {
        return isDel;
    }

    public void setIsDel(Byte isDel) {
        this.isDel = isDel;
    }

    /**
     * Returns the stored Date itself, not a copy, so mutating the result also changes this order's
     * creation time.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date instance as given, so later changes to that object show up here.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
