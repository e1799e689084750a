/*
 * Holds the system name as one shared static final string.
 */
package com.bellerel.fastorder.Entity.APP;

/**
 * 常量类
 */
public class AppConst {


    public static final String SYSTEM_NAME = "bellerel";
}
