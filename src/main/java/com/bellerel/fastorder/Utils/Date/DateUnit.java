/*
 * Lists time units from year down to millisecond; each carries a rank, and a larger rank means a
 * coarser unit.
 */
package com.bellerel.fastorder.Utils.Date;

public enum DateUnit {
    YEAR(8),
    MONTH(7),
    WEEK(6),
    DAY(5),
    HOUR(4),
    MINUTE(3),
    SECOND(2),
    MILLI(1);

    private int value;

    DateUnit(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
