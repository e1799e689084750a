/*
 * Reports an added item and its quantity string so the cart updates.
 */
package com.bellerel.fastorder.Interface.Store;

import com.bellerel.fastorder.Entity.Order.OrderFood;

/**
 * 增加商品，更新购物车
 */
public interface onCallBackListener {
    void updateProduct(OrderFood product, String number);
}
