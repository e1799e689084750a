/*
 * A Robolectric shadow of Alipay's PayTask whose payV2 pays without the Alipay app. It posts the
 * order string form-encoded to the backend's base.url + "/alipay/notify", reads the whole reply,
 * and only then returns status 9000 with that reply as "result". The app's pay flow therefore sees
 * success after the backend has handled the notice.
 */
package com.bellerel.fastorder;

import com.alipay.sdk.app.PayTask;
import com.bellerel.fastorder.Utils.Http.HttpUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: an Alipay that pays. Like Alipay's server it sends the paid order string to the backend's notice
 * endpoint, then answers 9000. Use with @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay").
 */
@Implements(PayTask.class)
public class PaidPayTask {

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) throws Exception {
        // The backend's address comes from the same base.url property the app's HttpUtil reads, so
        // the notice reaches whatever server the test points the app at.
        HttpURLConnection notice = (HttpURLConnection) new URL(
                HttpUtil.getInstance().getResource().getProperty("base.url") + "/alipay/notify").openConnection();
        // Needed before getOutputStream; HttpURLConnection then sends the body as a POST.
        notice.setDoOutput(true);
        notice.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream here finishes the body before the reply is read below.
        try (OutputStream out = notice.getOutputStream()) {
            out.write(orderInfo.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a refused notice makes payV2 throw instead
        // of answering 9000.
        try (InputStream in = notice.getInputStream()) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            result.put("memo", "");
            return result;
        }
    }
}
