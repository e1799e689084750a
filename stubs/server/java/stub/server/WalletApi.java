// Stand-in for the backend's wallet endpoints (top-up, withdrawal to Alipay, bills) and the user's server messages.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WalletApi {

    /** Bill types (ConsumeRecord.type): 1 a top-up shows "+", 2 a withdrawal shows "-". */
    static final int TOP_UP = 1;
    static final int CASH = 2;
    /** Bill states: 0 waits for the payment (待验证), 1 done. */
    static final int PENDING = 0;
    static final int DONE = 1;

    private WalletApi() {
    }

    static void register(Router r) {
        r.post("/comsume", WalletApi::topUp);
        r.post("/customer/cash", WalletApi::cash);
        r.get("/consume", WalletApi::bills);
        r.get("/messages", WalletApi::messages);
        PayApi.onPaid(1, WalletApi::paid);
    }

    /** A pending top-up bill; its id is the Alipay out_trade_no. */
    static Reply topUp(Req req) {
        JsonObject c = req.customer();
        if (c == null) {
            return Reply.fail(401, "登录已过期，请重新登录");
        }
        BigDecimal amount = amount(req.param("consume"));
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail(400, "充值金额不合法");
        }
        JsonObject bill = bill(req.state(), c, req.intParam("userType", 1), amount, req.param("goods"), TOP_UP, PENDING);
        return Reply.ok(bill.get("id").getAsString());
    }

    /** Alipay's notice of a paid top-up: passback data is the user id, out_trade_no the pending bill. */
    static Reply paid(State state, JsonObject passback, JsonObject bizContent) {
        JsonElement userid = passback.get("data");
        JsonObject bill = state.byId("consumes", bizContent.get("out_trade_no").getAsLong());
        synchronized (state) {
            if (bill == null || userid == null || userid.isJsonNull()
                    || !bill.get("customerId").getAsString().equals(userid.getAsString())
                    || bill.get("state").getAsInt() != PENDING) {
                return Reply.fail(400, "充值记录不存在");
            }
            JsonObject c = state.byId("customers", bill.get("customerId").getAsLong());
            c.addProperty("money", c.get("money").getAsBigDecimal().add(bill.get("consume").getAsBigDecimal()));
            bill.addProperty("state", DONE);
        }
        return Reply.ok(null);
    }

    /** Withdrawal: the SMS code sent to the account's phone, then the balance pays the amount. */
    static Reply cash(Req req) {
        JsonObject c = req.customer();
        if (c == null) {
            return Reply.fail(401, "登录已过期，请重新登录");
        }
        String code = req.state().lastCode(c.get("phone").getAsString());
        if (code == null || !code.equals(req.param("verify"))) {
            return Reply.fail(400, "验证码错误");
        }
        BigDecimal amount = amount(req.param("amount"));
        if (amount == null || amount.compareTo(new BigDecimal("0.1")) < 0) {
            return Reply.fail(400, "提现金额不合法");
        }
        synchronized (req.state()) {
            BigDecimal money = c.get("money").getAsBigDecimal();
            if (money.compareTo(amount) < 0) {
                return Reply.fail(400, "余额不足");
            }
            c.addProperty("money", money.subtract(amount));
            bill(req.state(), c, 1, amount, "提现到支付宝 " + req.param("alipayAccount"), CASH, DONE);
        }
        return Reply.ok(null);
    }

    /** The user's bills, newest first, as a page object {records}. */
    static Reply bills(Req req) {
        JsonObject c = req.customer();
        if (c == null) {
            return Reply.fail(401, "登录已过期，请重新登录");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject bill : req.state().findAll("consumes", "customerId", c.get("id").getAsString())) {
            if (bill.get("userType").getAsString().equals(req.param("userType"))) {
                mine.add(bill);
            }
        }
        Map<String, Object> page = new HashMap<>();
        page.put("records", page(req, mine));
        return Reply.ok(page);
    }

    /** The server's messages to the user named by userid, newest first. */
    static Reply messages(Req req) {
        if (req.customer() == null) {
            return Reply.fail(401, "登录已过期，请重新登录");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : req.state().findAll("messages", "customerId", String.valueOf(req.param("userid")))) {
            if (m.get("userType").getAsString().equals(req.param("userType"))) {
                mine.add(m);
            }
        }
        return Reply.ok(page(req, mine));
    }

    private static JsonObject bill(State state, JsonObject c, int userType, BigDecimal amount, String goods, int type,
                                   int billState) {
        JsonObject bill = new JsonObject();
        bill.addProperty("customerId", c.get("id").getAsLong());
        bill.addProperty("userType", userType);
        bill.addProperty("consume", amount);
        bill.addProperty("goods", goods);
        bill.addProperty("type", type);
        bill.addProperty("state", billState);
        bill.addProperty("createTime", System.currentTimeMillis());
        return state.insert("consumes", bill);
    }

    /** Newest first, then the page (from 1) of rows. */
    private static List<JsonObject> page(Req req, List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong())
                .thenComparingLong(o -> o.get("id").getAsLong()).reversed());
        int size = req.intParam("rows", 20);
        int from = Math.min(rows.size(), (req.intParam("page", 1) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
