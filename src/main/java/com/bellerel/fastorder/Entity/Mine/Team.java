/*
 * Describes one team: identity and display fields, the captain's id, a level and three money
 * amounts, with plain getters and setters. It is Serializable, so a whole Team can be written to
 * and restored from a byte stream; TeamEvaluateDto carries one alongside an evaluation.
 */
package com.bellerel.fastorder.Entity.Mine;

import java.io.Serializable;
import java.math.BigDecimal;

public class Team implements Serializable {

    private Long id;

    private String name;

    private String logoUrl;

    private String brief;

    private String university;

    /**
     * captainId holds only the captain's Long id, not a Customer object.
     */
    private Long captainId;

    /**
     * A Byte wrapper: null when unset and limited to -128 to 127.
     */
    private Byte level;

    /**
     * money, legPrice and foodPrice are BigDecimal, which is itself Serializable, so they survive
     * serialization as exact decimals.
     */
    private BigDecimal money;

    private BigDecimal legPrice;

    private BigDecimal foodPrice;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public Long getCaptainId() {
        return captainId;
    }

    public void setCaptainId(Long captainId) {
        this.captainId = captainId;
    }

    public Byte getLevel() {
        return level;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getLegPrice() {
        return legPrice;
    }

    public void setLegPrice(BigDecimal legPrice) {
        this.legPrice = legPrice;
    }

    public BigDecimal getFoodPrice() {
        return foodPrice;
    }

    public void setFoodPrice(BigDecimal foodPrice) {
        this.foodPrice = foodPrice;
    }
}
