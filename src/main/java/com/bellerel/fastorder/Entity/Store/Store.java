/*
 * Serializable record for one store: identity, display text, status codes, location, sales
 * figures, money amounts, timestamps and ordering fields, each behind a plain getter and setter.
 * Most text setters trim surrounding whitespace and let null through, while operateTime and
 * classify are stored exactly as given. No value is validated or derived, and toString is the only
 * method with logic of its own.
 */
package com.bellerel.fastorder.Entity.Store;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class Store implements Serializable{
    /**
     * The fixed UID keeps a serialized Store readable by this class after fields are added or
     * removed; changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private String logoUrl;

    private String name;

    private String notice;

    /**
     * state, online, enter, level and pause are boxed Bytes with no default, so an unset one is
     * null and unboxing it to byte throws NullPointerException.
     */
    private Byte state;

    private Byte online;

    /**
     * Kept as free text; its format is not checked here.
     */
    private String operateTime;

    private String school;

    private String restaurant;

    private String addressdetail;

    private String orderNumber;

    /**
     * Money amounts use BigDecimal for exact decimal values; compare them with compareTo, since
     * equals also weighs scale, so 5.0 and 5.00 are not equal.
     */
    private BigDecimal todayMoney;

    private Long sellerId;

    private BigDecimal lowPrice;

    private Integer sales;

    private Date createTime;

    private Date updateTime;

    private String classify;

    private Byte enter;

    private Integer sequence;

    private Byte level;

    private Byte pause;

    private BigDecimal packFee;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        // Trims both ends, so " logo.png " is stored as "logo.png"; null stays null, and a string
        // of only spaces becomes empty rather than null.
        this.logoUrl = logoUrl == null ? null : logoUrl.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice == null ? null : notice.trim();
    }

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public Byte getOnline() {
        return online;
    }

    public void setOnline(Byte online) {
        this.online = online;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        // Unlike the neighbouring text setters, this one stores the value untrimmed, so leading
        // and trailing spaces are kept.
        this.operateTime = operateTime;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school == null ? null : school.trim();
    }

    public String getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(String restaurant) {
        this.restaurant = restaurant == null ? null : restaurant.trim();
    }

    public String getAddressdetail() {
        return addressdetail;
    }

    public void setAddressdetail(String addressdetail) {
        this.addressdetail = addressdetail == null ? null : addressdetail.trim();
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber == null ? null : orderNumber.trim();
    }

    public BigDecimal getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(BigDecimal todayMoney) {
        this.todayMoney = todayMoney;
    }

    public Long getSellerId() {
        return sellerId;
    }

    public void setSellerId(Long sellerId) {
        this.sellerId = sellerId;
    }

    public BigDecimal getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(BigDecimal lowPrice) {
        this.lowPrice = lowPrice;
    }

    public Integer getSales() {
        return sales;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    public Byte getLevel() {
        return level;
    }

    public Byte getPause() {
        return pause;
    }

    public void setPause(Byte pause) {
        this.pause = pause;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * The Date is stored and returned by reference, so a caller that later changes its Date object
     * also changes this store's value.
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

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        // Stored untrimmed, as with operateTime.
        this.classify = classify;
    }

    public Byte getEnter() {
        return enter;
    }

    public void setEnter(Byte enter) {
        this.enter = enter;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public BigDecimal getPackFee() {
        return packFee;
    }

    public void setPackFee(BigDecimal packFee) {
        this.packFee = packFee;
    }

    @Override
    public String toString() {
        // The hash is Object's identity hash because hashCode is not overridden, so two stores
        // with equal fields print different hashes; operateTime, enter, sequence, pause and
        // packFee are not printed.
        return getClass().getSimpleName() + " [Hash = " + hashCode()
                + ", id=" + id
                + ", logoUrl=" + logoUrl
                + ", name=" + name
                + ", notice=" + notice
                + ", state=" + state
                + ", online=" + online
                + ", school=" + school
                + ", restaurant=" + restaurant
                + ", addressdetail=" + addressdetail
                + ", orderNumber=" + orderNumber
                + ", todayMoney=" + todayMoney
                + ", sellerId=" + sellerId
                + ", lowPrice=" + lowPrice
                + ", sales=" + sales
                + ", level=" + level
                + ", classify=" + classify
                + ", createTime=" + createTime
                + ", updateTime=" + updateTime
                + "]";
    }
}
