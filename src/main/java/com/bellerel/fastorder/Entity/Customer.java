/*
 * Holds a customer's identity, contact, school and balance fields as a plain mutable bean; every
 * getter returns the stored value as is and every setter overwrites it without checks.
 */
package com.bellerel.fastorder.Entity;

import java.math.BigDecimal;

public class Customer {

    /**
     * A Long wrapper, so id is null until it is set, not 0.
     */
    private Long id;

    private String username;

    private String phone;

    private String logoUrl;

    private String code;

    private String school;

    private String salt;

    /**
     * money is a BigDecimal; compare amounts with compareTo, because equals also compares scale
     * and treats 1.0 and 1.00 as unequal.
     */
    private BigDecimal money;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }
}
