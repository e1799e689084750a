/*
 * Checks that OrderInfoUtil builds a URL-encoded order parameter string with the app id, business
 * content, passback and fixed fields. It also checks that the string to sign has the same fields
 * sorted by key with their values not encoded.
 */
package com.bellerel.fastorder.Utils.Pay;

import org.junit.Test;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderInfoUtilTest {

    @Test
    public void orderStringCarriesItsFields() throws Exception {
        String biz = "{\"out_trade_no\":\"15\",\"total_amount\":\"3.50\",\"subject\":\"跑腿订单\"}";
        // The passback is already URL-encoded. It is compared below after one decoding, so
        // buildOrderParam must have encoded it a second time.
        String passback = URLEncoder.encode("{\"status\":3,\"msg\":\"\",\"data\":15}", "UTF-8");
        Map<String, String> params = OrderInfoUtil.buildOrderParamMap("2016000000000001", biz, passback, true);

        String orderParam = OrderInfoUtil.buildOrderParam(params);
        Map<String, String> parsed = new HashMap<>();
        // Splitting on & and on the first = works because encoding turns any & or = inside a value
        // into an escape.
        for (String pair : orderParam.split("&")) {
            int eq = pair.indexOf('=');
            parsed.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        assertEquals("2016000000000001", parsed.get("app_id"));
        assertEquals(biz, parsed.get("biz_content"));
        assertEquals(passback, parsed.get("passback_params"));
        assertEquals("alipay.trade.app.pay", parsed.get("method"));
        assertEquals("RSA2", parsed.get("sign_type"));
        assertEquals("utf-8", parsed.get("charset"));
        assertEquals("1.0", parsed.get("version"));
        // The timestamp depends on the clock, so only its yyyy-MM-dd HH:mm:ss shape is checked.
        assertTrue(parsed.get("timestamp").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // 待签名串：同样的字段按 key 排序，值不编码
        String signCheck = OrderInfoUtil.getSignCheck(params);
        // Key order puts app_id, biz_content, charset and method first, and timestamp and version
        // last. biz appears raw, without encoding.
        assertTrue(signCheck.startsWith("app_id=2016000000000001&biz_content=" + biz + "&charset=utf-8&method="));
        assertTrue(signCheck.endsWith("&timestamp=" + parsed.get("timestamp") + "&version=1.0"));
    }
}
