/*
 * Order request for a meal activity that adds an activity id, name, logo URL and quantity to
 * OrderVo. Its setters return this for chaining, but the inherited setters return OrderVo, so call
 * these first in a chain.
 */
package com.bellerel.fastorder.Entity.VO;

import java.io.Serializable;

public class ActiveOrderVo extends OrderVo implements Serializable {

    private static final long serialVersionUID = 4214489074430367130L;

    private long mealActiveId;

    private String name;

    private String logoUrl;

    /**
     * A byte holds at most 127, and casting a larger int wraps around: (byte) 200 is -56.
     */
    private byte quantity;

    public long getMealActiveId() {
        return mealActiveId;
    }

    public ActiveOrderVo setMealActiveId(long mealActiveId) {
        this.mealActiveId = mealActiveId;
        return this;
    }

    public String getName() {
        return name;
    }

    public ActiveOrderVo setName(String name) {
        this.name = name;
        return this;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public ActiveOrderVo setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
        return this;
    }

    public byte getQuantity() {
        return quantity;
    }

    public ActiveOrderVo setQuantity(byte quantity) {
        this.quantity = quantity;
        return this;
    }
}
