/*
 * Holds four int codes, 0 to 3, naming kinds of account payment; the class keeps no state.
 */
package com.bellerel.fastorder.Entity.Pay;

/**
 * 账户支付服务类别
 *
 */

public class PayConst {

    public static final int TAKER_ORDER_PAY = 0;
    //支付类别：订单支付
    public static final int CUSTOMER_PAY = 1;
    //支付类别：店铺出账
    public static final int SELLER_PAY = 2;
    //支付类别：跑腿进账
    public static final int LEG_WORK_PAY = 3;


}
