/*
 * Flattens one order into the strings, amount, time and detail lines a taker-facing entry needs,
 * each set one by one with no derivation between them. TakerOrderInfoDto instead nests TakerOrder
 * and Store objects.
 */
package com.bellerel.fastorder.Entity.Order;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TakerOrderDto {

    /**
     * A Long wrapper, so id is null until it is set.
     */
    private Long id;

    private String customerName;

    private String customerLogo;

    private String storeName;

    private String storeAddressDetail;

    private String addressOrigin;

    private String addressTarget;

    private String remark;

    /**
     * takerPrice is an exact BigDecimal; compare it with compareTo rather than equals, because 3.0
     * and 3.00 differ in scale.
     */
    private BigDecimal takerPrice;

    /**
     * getCreateTime returns the stored mutable Date itself.
     */
    private Date createTime;

    /**
     * details is kept and returned as the same list reference, so adding to it through the getter
     * changes this DTO.
     */
    private List<OrderDetail> details;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerLogo() {
        return customerLogo;
    }

    public void setCustomerLogo(String customerLogo) {
        this.customerLogo = customerLogo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddressDetail() {
        return storeAddressDetail;
    }

    public void setStoreAddressDetail(String storeAddressDetail) {
        this.storeAddressDetail = storeAddressDetail;
    }

    public String getAddressOrigin() {
        return addressOrigin;
    }

    public void setAddressOrigin(String addressOrigin) {
        this.addressOrigin = addressOrigin;
    }

    public String getAddressTarget() {
        return addressTarget;
    }

    public void setAddressTarget(String addressTarget) {
        this.addressTarget = addressTarget;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getTakerPrice() {
        return takerPrice;
    }

    public void setTakerPrice(BigDecimal takerPrice) {
        this.takerPrice = takerPrice;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<OrderDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OrderDetail> details) {
        this.details = details;
    }
}
