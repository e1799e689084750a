/*
 * Carries an origin string, a target string and a price, with plain getters and setters and no
 * validation.
 */
package com.bellerel.fastorder.Entity;

import java.math.BigDecimal;

public class Address {

    private String origin;

    private String target;

    /**
     * BigDecimal keeps the price as an exact decimal, so amounts like 0.10 add up without binary
     * rounding.
     */
    private BigDecimal price;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
