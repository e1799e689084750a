/*
 * Validates amount text: accepts 0.5 and 12.35, rejects 01, 10., 1.234 and -1.
 */
package com.bellerel.fastorder.Utils;

public class MoneyUtils {

    /**
     * 是否是合法金额：非负数，最多两位小数，如 10、0.5、12.35
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("^(0|[1-9]\\d*)(\\.\\d{1,2})?$");
    }
}
