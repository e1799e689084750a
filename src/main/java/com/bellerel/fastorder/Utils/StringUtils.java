/*
 * Null-aware emptiness checks and a splitter for opening-hours text.
 */
package com.bellerel.fastorder.Utils;

public class StringUtils {

    /**
     * null 或长度为 0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、空串或只有空白字符
     */
    public static boolean isBlank(String str) {
        // trim drops only characters up to U+0020, so a full-width space still counts as content.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 营业时间拆成 HH:mm:ss 数组，按开始/结束成对排列。
     * 例："10:00:00-14:00:00,17:00:00-21:00:00" → [10:00:00, 14:00:00, 17:00:00, 21:00:00]
     * 分隔符可以是 , ， ; ； - ~ 或空白。
     */
    public static String[] convertTimeStrToArray(String timeStr) {
        String trimmed = timeStr.trim();
        // Without this, splitting an empty string would return one empty element; null input
        // throws.
        if (trimmed.length() == 0) {
            return new String[0];
        }
        return trimmed.split("[,，;；~\\-\\s]+");
    }
}
