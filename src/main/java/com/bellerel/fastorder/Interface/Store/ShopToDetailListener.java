/*
 * Callbacks that pass cart changes to the detail list: a new quantity string for an item, or its
 * removal.
 */
package com.bellerel.fastorder.Interface.Store;

import com.bellerel.fastorder.Entity.Order.OrderFood;

/**
 * 购物车商品点击，传递到详情
 */
public interface ShopToDetailListener {
    void onUpdateDetailList(OrderFood product, String number);

    void onRemovePriduct(OrderFood product);
}
