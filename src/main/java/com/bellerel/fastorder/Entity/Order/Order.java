/*
 * Describes one order: its id, the store id, a secretKey string, state and evaluated flags, and
 * three timestamps. OrderInfoDto wraps it with the store's name and its OrderDetail lines.
 */
package com.bellerel.fastorder.Entity.Order;

import java.util.Date;

public class Order {

    private Long id;

    private Long storeId;

    private String secretKey;

    /**
     * state and evaluated are nullable Byte wrappers; unboxing a null one throws
     * NullPointerException.
     */
    private Byte state;

    private Byte evaluated;

    /**
     * startTime, overTime and createTime are separate Dates with no ordering enforced here, and
     * each getter returns the stored mutable instance.
     */
    private Date startTime;

    private Date overTime;

    private Date createTime;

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

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public Byte getEvaluated() {
        return evaluated;
    }

    public void setEvaluated(Byte evaluated) {
        this.evaluated = evaluated;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getOverTime() {
        return overTime;
    }

    public void setOverTime(Date overTime) {
        this.overTime = overTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
