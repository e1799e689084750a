package com.bellerel.fastorder.Entity.Store;

/**
 * 店铺排列顺序
 */
public class OrderConst {
    //店铺默认排序
    public static final byte ORDER_BY_SEQUENCE = 0;
    //根据销量排序
    public static final byte ORDER_BY_SALES = 1;
    //根据起送价排序
    public static final byte ORDER_BY_LOW_PRICE = 2;
    //根据等级排序
    public static final byte ORDER_BY_LEVEL = 3;

}
