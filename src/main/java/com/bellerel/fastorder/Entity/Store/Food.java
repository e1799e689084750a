/*
 * Serializable menu item of a store: a primitive long id, a nullable store id, a name, a logo
 * address and a price.
 */
package com.bellerel.fastorder.Entity.Store;

import java.io.Serializable;
import java.math.BigDecimal;

public class Food implements Serializable {

    // A primitive, because FoodFragment matches foods by getId() == getId().
    private long id;

    /**
     * Boxed, unlike id, so an unknown store stays null rather than reading as 0.
     */
    private Long storeId;

    private String name;

    private String logoUrl;

    /**
     * BigDecimal keeps the price as an exact decimal, so adding prices doesn't pick up
     * floating-point rounding.
     */
    private BigDecimal price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
