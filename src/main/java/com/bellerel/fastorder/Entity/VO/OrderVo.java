/*
 * Base order request carrying the store id, remark, online flag and an optional booking window
 * from startTime to overTime. Every setter returns this, so all fields can be set in one chain.
 */
package com.bellerel.fastorder.Entity.VO;

import java.io.Serializable;
import java.util.Date;

public class OrderVo implements Serializable{

    private static final long serialVersionUID = -7361968737274847872L;

    /**
     * storeId and isOnline are primitives that default to 0 when never set, so an unset value
     * reads as 0, not null.
     */
    private long storeId;

    private String remark;

    private byte isOnline;

    // 预约支付时的开始时间
    private Date startTime;

    // 预约支付时的结束时间
    private Date overTime;


    public long getStoreId() {
        return storeId;
    }

    public OrderVo setStoreId(long storeId) {
        this.storeId = storeId;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public OrderVo setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public byte getIsOnline() {
        return isOnline;
    }

    public OrderVo setIsOnline(byte isOnline) {
        this.isOnline = isOnline;
        return this;
    }

    public Date getStartTime() {
        return startTime;
    }

    public OrderVo setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    public Date getOverTime() {
        return overTime;
    }

    public OrderVo setOverTime(Date overTime) {
        this.overTime = overTime;
        return this;
    }
}
