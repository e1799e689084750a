/*
 * Carries one evaluation of a store together with the customer and store names needed to display
 * it, as a mutable bean without validation.
 */
package com.bellerel.fastorder.Entity.Evaluate;

import java.util.Date;

public class Evaluate {

    private String content;

    /**
     * anonymous and level are Byte wrappers, so they can be null when absent and can only hold
     * -128 to 127.
     */
    private Byte anonymous;

    private Byte level;

    private String customerName;

    private Long storeId;

    private String storeName;

    /**
     * getCreateTime returns the stored Date itself, and Date is mutable, so changing the returned
     * object also changes this evaluation's time.
     */
    private Date createTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Byte getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Byte anonymous) {
        this.anonymous = anonymous;
    }

    public Byte getLevel() {
        return level;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
