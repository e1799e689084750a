/*
 * Pairs a byte order code with a name. Both are set by the only constructor and can be changed
 * later through the setters.
 */
package com.bellerel.fastorder.Entity;

public class OrderUtil {

    /**
     * Primitive byte, so unlike the Byte wrapper fields it can never be null.
     */
    private byte orderConst ;
    private String orderName ;

    public OrderUtil(byte orderConst, String orderName) {
        this.orderConst = orderConst;
        this.orderName = orderName;
    }

    public byte getOrderConst() {
        return orderConst;
    }

    public void setOrderConst(byte orderConst) {
        this.orderConst = orderConst;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }
}
