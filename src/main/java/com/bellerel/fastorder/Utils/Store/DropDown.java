/*
 * Holds two fixed drop-down menu header labels: category, then sort.
 */
package com.bellerel.fastorder.Utils.Store;

/**
 * @Description: 下拉菜单常量信息
 */
public class DropDown {
    public static final String[] headers = {
            "分类",
            "排序"
    };
}
