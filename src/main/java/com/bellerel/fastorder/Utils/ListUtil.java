package com.bellerel.fastorder.Utils;

import java.util.List;

/**
 * 列表数据替换/追加（原列表对象不变，适配器持有的就是它）
 */
public class ListUtil {

    /**
     * 用 src 替换 dst 的内容
     */
    public static <T> void reconvertList(List<T> dst, List<T> src) {
        dst.clear();
        dst.addAll(src);
    }

    /**
     * 把 src 追加到 dst 后面
     */
    public static <T> void addconvertList(List<T> dst, List<T> src) {
        dst.addAll(src);
    }
}
