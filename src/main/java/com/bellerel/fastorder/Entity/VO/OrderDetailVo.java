/*
 * One cart line for a placed order, made of a food id and a quantity; both setters return this, so
 * the pair can be set in one chained expression.
 */
package com.bellerel.fastorder.Entity.VO;

import java.io.Serializable;

/**
 * 最终下单购物车
 *
 */
public class OrderDetailVo implements Serializable{
    private static final long serialVersionUID = 4136968012917058881L;

    private Long foodid;

    private Byte quantity;

    public Long getFoodid() {
        return foodid;
    }

    public OrderDetailVo setFoodid(Long foodid) {
        this.foodid = foodid;
        return this;
    }

    public Byte getQuantity() {
        return quantity;
    }

    public OrderDetailVo setQuantity(Byte quantity) {
        this.quantity = quantity;
        return this;
    }
}
