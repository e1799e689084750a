/*
 * Holds one client-side type constant, fixed at 1.
 */
package com.bellerel.fastorder.Utils;

/**
 * 客户端常量
 */
public class CustomerConstant {

    public final static int type = 1;
}
