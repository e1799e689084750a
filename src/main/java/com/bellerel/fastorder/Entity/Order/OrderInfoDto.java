/*
 * Bundles an Order with its store's name and its list of OrderDetail lines; storeName is a plain
 * string not read from the Order, so it must be set separately.
 */
package com.bellerel.fastorder.Entity.Order;

import java.util.List;

public class OrderInfoDto {

    private Order order;

    private String storeName;

    private List<OrderDetail> details;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public List<OrderDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OrderDetail> details) {
        this.details = details;
    }
}
