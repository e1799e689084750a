/*
 * Holds a start Date and an end Date for one pickup time slot and renders them as text in
 * toString.
 */
package com.bellerel.fastorder.Entity.Order;

import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.util.Date;

/**
 * 取餐时间段
 */
public class OrderTime {

    private Date startTime;

    private Date endTime;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Shown as the chosen pickup time, in the same form as TimeWheelAdapter: "11:30 - 12:00".
     */
    @Override
    public String toString() {
        // Only hours and minutes are printed, so slots on different days with the same times
        // produce identical text; both ends use the same pattern.
        return DateUtils.dateToString(startTime, "HH:mm") + " - " + DateUtils.dateToString(endTime, "HH:mm");
    }
}
