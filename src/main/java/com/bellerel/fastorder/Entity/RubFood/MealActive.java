/*
 * Holds an id, a store id, a price, a remaining count and a begin time and end time as a
 * Serializable bean, so instances can be written to and restored from a stream.
 */
package com.bellerel.fastorder.Entity.RubFood;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class MealActive implements Serializable {

    private Long id;

    private Long storeId;

    private BigDecimal price;

    /**
     * remain is an Integer wrapper; assigning a null remain to an int unboxes it and throws
     * NullPointerException.
     */
    private Integer remain;

    /**
     * No check here keeps beginTime before endTime.
     */
    private Date beginTime;

    private Date endTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Integer getRemain() {
        return remain;
    }

    public void setRemain(Integer remain) {
        this.remain = remain;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
