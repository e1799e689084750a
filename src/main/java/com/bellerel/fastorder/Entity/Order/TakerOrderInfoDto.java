/*
 * Gathers everything about one taker order into a single object: the TakerOrder and Store it
 * refers to, its OrderDetail lines, the customer's name, logo and phone, and the taker's name, a
 * phone and a team name. Nothing is derived or validated; each field is set independently and may
 * be null.
 */
package com.bellerel.fastorder.Entity.Order;

import com.bellerel.fastorder.Entity.Store.Store;

import java.util.List;

public class TakerOrderInfoDto {

    private TakerOrder takerOrder;

    /**
     * Holds a whole Store object rather than just a name, unlike storeName in TakerOrderDto.
     */
    private Store store;

    /**
     * The details list is stored and returned as the same reference.
     */
    private List<OrderDetail> details;

    private String customerName;

    private String customerLogo;

    private String customerPhone;

    private String takerName;

    /**
     * Named just phone, unlike customerPhone; getPhone and setPhone read and write this field.
     */
    private String phone;

    private String teamName;

    public TakerOrder getTakerOrder() {
        return takerOrder;
    }

    public void setTakerOrder(TakerOrder takerOrder) {
        this.takerOrder = takerOrder;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public List<OrderDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OrderDetail> details) {
        this.details = details;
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

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getTakerName() {
        return takerName;
    }

    public void setTakerName(String takerName) {
        this.takerName = takerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
