// Stand-in for the backend's Alipay part: it signs order strings and takes Alipay's notice of a payment.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PayApi {

    /**
     * What a paid order string does, by the type in its passback {status:type, data:...}: 0 a pickup order (its id is
     * biz_content's out_trade_no), 1 a top-up, 3 an errand; a type 0 whose data holds a taker-order id is
     * registered as TAKER_ORDER.
     */
    public interface Paid {
        Reply paid(State state, JsonObject passback, JsonObject bizContent);
    }

    public static final int TAKER_ORDER = 10;
    private static final Map<Integer, Paid> PAID = new HashMap<>();
    private static final byte[] KEY = "fastorder-stand-in".getBytes(StandardCharsets.UTF_8);

    private PayApi() {
    }

    static void register(Router r) {
        r.get("/alipay/sign", req -> Reply.ok(sign(req.param("content"))));
        r.post("/alipay/notify", PayApi::notifyPaid);
    }

    public static void onPaid(int type, Paid handler) {
        PAID.put(type, handler);
    }

    static String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Alipay's notice: the paid order string's parameters; the signature must match what /alipay/sign gave. */
    static Reply notifyPaid(Req req) throws Exception {
        Map<String, String> params = new TreeMap<>(req.params());
        String signature = params.remove("sign");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (signature == null || !signature.equals(sign(content.toString()))) {
            return Reply.fail(400, "签名错误");
        }
        JsonObject passback = JsonParser.parseString(URLDecoder.decode(params.get("passback_params"), "UTF-8")).getAsJsonObject();
        int type = passback.get("status").getAsInt();
        boolean withData = passback.has("data") && !passback.get("data").isJsonNull()
                && !passback.get("data").getAsString().isEmpty();
        Paid paid = PAID.get(type == 0 && withData ? TAKER_ORDER : type);
        if (paid == null) {
            return Reply.fail(400, "未知的支付类型");
        }
        return paid.paid(req.state(), passback, JsonParser.parseString(params.get("biz_content")).getAsJsonObject());
    }
}
