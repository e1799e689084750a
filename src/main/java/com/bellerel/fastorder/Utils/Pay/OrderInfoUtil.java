/*
 * Builds the parameter set for an Alipay app-pay order and turns it into two strings: the raw sign
 * string sent for server signing and the URL-encoded order string that the returned signature is
 * appended to.
 */
package com.bellerel.fastorder.Utils.Pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝 App 支付的订单参数。签名在服务器做（/alipay/sign）：
 * getSignCheck 给出待签名串，buildOrderParam 给出订单串，再拼上 "&sign=" + 签名。
 */
public class OrderInfoUtil {

    /**
     * @param appId      支付宝应用 id
     * @param bizContent 业务参数 JSON（Biz_content）
     * @param passback   回传参数（已 URL 编码），支付宝异步通知时原样返回
     * @param rsa2       true 用 RSA2，否则 RSA
     */
    public static Map<String, String> buildOrderParamMap(String appId, String bizContent, String passback, boolean rsa2) {
        // TreeMap keeps keys in alphabetical order, which both output strings rely on.
        Map<String, String> keyValues = new TreeMap<>();
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", bizContent);
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        // passback arrives already encoded, and buildOrderParam encodes it a second time.
        keyValues.put("passback_params", passback);
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's default time zone.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * 订单串：key=URL 编码的 value，按 key 排序，用 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /**
     * 待签名串：key=原始 value，按 key 排序，用 & 连接
     */
    public static String getSignCheck(Map<String, String> map) {
        return join(map, false);
    }

    private static String join(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // Re-sorts into a TreeMap so a HashMap passed in still yields key order, e.g.
        // {sign_type=RSA2, app_id=1} gives app_id=1&sign_type=RSA2.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue();
            if (encode) {
                try {
                    // URLEncoder writes a space as + and a colon as %3A, so the timestamp changes
                    // form here; keys are not encoded.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
