/*
 * Describes one ordered line with an item name, a logo URL, a price and a quantity; it is
 * Serializable, so lists of details can be written to a stream.
 */
package com.bellerel.fastorder.Entity.Order;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderDetail implements Serializable {

    private String name;

    private String logoUrl;

    private BigDecimal price;

    /**
     * quantity is a Byte, so only values up to 127 fit.
     */
    private Byte quantity;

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

    public Byte getQuantity() {
        return quantity;
    }

    public void setQuantity(Byte quantity) {
        this.quantity = quantity;
    }
}
