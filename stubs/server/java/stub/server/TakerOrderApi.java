// Stand-in for the backend's taker-order (捎客带餐) endpoints: addresses, ordering and paying, taking, team tasks, reviews.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public final class TakerOrderApi {

    /** Order states: 0 unpaid, 1 waiting (a team order: the team is on its way), 2 cancelled by the team, 3 done,
     * 4 a taker is on the way, 5 publication withdrawn by the customer, 6 cancelled by the taker. */
    static final int UNPAID = 0, WAITING = 1, TEAM_CANCELLED = 2, DONE = 3, TAKEN = 4, WITHDRAWN = 5, CANCELLED = 6;
    /** Minutes an order may stay unpaid. */
    static final int PAY_MINUTES = 15;

    private TakerOrderApi() {
    }

    static void register(Router r) {
        r.get("/address", TakerOrderApi::addresses);
        r.post("/takerorder/customer/pre/create", req -> create(req, false));
        r.post("/takerorder/customer/create", req -> create(req, true));
        r.post("/takerorder/customer/pay", TakerOrderApi::payByBalance);
        r.get("/takerorder/customer", TakerOrderApi::customerOrders);
        r.post("/takerorder/customer/team/confirm", req -> customerConfirm(req, 1, WAITING));
        r.post("/takerorder/customer/taker/confirm", req -> customerConfirm(req, 0, TAKEN));
        r.post("/takerorder/customer/take/cancel", TakerOrderApi::withdraw);
        r.get("/takerorder/customer/take", TakerOrderApi::openOrders);
        r.post("/takerorder/customer/take", TakerOrderApi::take);
        r.get("/takerorder/taker", TakerOrderApi::takenOrders);
        r.post("/takerorder/taker/cancel", TakerOrderApi::takerCancel);
        r.post("/takerorder/taker/request", TakerOrderApi::remind);
        r.get("/takerorder/team", TakerOrderApi::teamOrders);
        r.post("/takerorder/team/confirm", req -> teamAct(req, true));
        r.post("/takerorder/team/cancel", req -> teamAct(req, false));
        r.post("/team/takerorder/allot", TakerOrderApi::allot);
        r.post("/evaluate/customer/add", TakerOrderApi::evaluate);
        PayApi.onPaid(PayApi.TAKER_ORDER, TakerOrderApi::paid);
    }

    // ---- customer: order and pay

    /** The delivery destinations of a store, with the team fee for each. */
    static Reply addresses(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject a : req.state().findAll("addresses", "storeId", req.param("storeid"))) {
            JsonObject address = new JsonObject();
            address.add("origin", a.get("origin"));
            address.add("target", a.get("target"));
            address.add("price", a.get("price"));
            list.add(address);
        }
        return Reply.ok(list);
    }

    /** A new order from takerOrderNormalVoS: paid from the balance at once (state 1), or left unpaid for Alipay. */
    static Reply create(Req req, boolean byBalance) {
        JsonObject me = req.signedIn();
        State state = req.state();
        JsonObject vo = JsonParser.parseString(req.param("takerOrderNormalVoS")).getAsJsonObject();
        JsonObject store = state.find("stores", "id", str(vo, "storeId"));
        if (store == null) {
            return Reply.fail(404, "商家不存在");
        }
        JsonArray details = vo.has("details") ? vo.getAsJsonArray("details") : new JsonArray();
        if (details.size() == 0) {
            return Reply.fail(400, "请选择菜品");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement d : details) {
            JsonObject food = state.find("foods", "id", str(d.getAsJsonObject(), "foodid"));
            if (food == null || !str(food, "storeId").equals(str(store, "id"))) {
                return Reply.fail(404, "菜品不存在");
            }
            JsonObject row = new JsonObject();
            row.add("name", food.get("name"));
            row.add("logoUrl", food.get("logoUrl"));
            row.add("price", food.get("price"));
            row.add("quantity", d.getAsJsonObject().get("quantity"));
            row.add("foodId", food.get("id"));
            rows.add(row);
        }
        boolean team = vo.get("isTeam").getAsInt() == 1;
        if (team && state.find("teams", "id", str(vo, "takerId")) == null) {
            return Reply.fail(404, "团队不存在");
        }
        BigDecimal takerPrice = vo.get("takerPrice").getAsBigDecimal();
        BigDecimal total = takerPrice;
        for (JsonObject row : rows) {
            total = total.add(row.get("price").getAsBigDecimal().multiply(row.get("quantity").getAsBigDecimal()));
        }
        if (byBalance) {
            if (!charge(me, total)) {
                return Reply.fail(402, "余额不足");
            }
        }
        long now = System.currentTimeMillis();
        JsonObject order = new JsonObject();
        order.addProperty("remark", vo.has("remark") ? vo.get("remark").getAsString() : "#");
        order.add("addressTarget", vo.get("addressTarget"));
        order.add("addressOrigin", vo.get("addressOrigin"));
        order.addProperty("takerPrice", takerPrice);
        order.add("packFee", store.get("packFee"));
        order.add("addressDetail", vo.get("addressDetail"));
        order.add("customerId", me.get("id"));
        order.addProperty("takerId", team ? vo.get("takerId").getAsLong() : 0);
        order.add("storeId", store.get("id"));
        order.addProperty("isTeam", team ? 1 : 0);
        order.addProperty("state", byBalance ? WAITING : UNPAID);
        order.addProperty("evaluated", 0);
        order.addProperty("isDel", 0);
        order.addProperty("isPrint", 0);
        order.addProperty("createTime", now);
        order.addProperty("updateTime", now);
        order.addProperty("memberId", 0);
        state.insert("takerOrders", order);
        for (JsonObject row : rows) {
            row.add("takerOrderId", order.get("id"));
            state.insert("takerOrderDetails", row);
        }
        return Reply.ok(order.get("id").getAsLong());
    }

    /** Pays an unpaid order of mine from the balance, within its payment window. */
    static Reply payByBalance(Req req) {
        JsonObject me = req.signedIn();
        JsonObject order = req.state().find("takerOrders", "id", req.param("orderid"));
        if (order == null || !str(order, "customerId").equals(str(me, "id"))) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != UNPAID) {
            return Reply.fail(400, "订单已支付或已取消");
        }
        if (order.get("createTime").getAsLong() + PAY_MINUTES * 60000L < System.currentTimeMillis()) {
            return Reply.fail(400, "支付超时，订单已经取消了哦亲");
        }
        if (!charge(me, total(req.state(), order))) {
            return Reply.fail(402, "余额不足");
        }
        setState(order, WAITING);
        return Reply.ok(null);
    }

    /** Alipay's notice for a taker order: passback data holds the order id. */
    static Reply paid(State state, JsonObject passback, JsonObject bizContent) {
        JsonObject order = state.find("takerOrders", "id", passback.get("data").getAsString());
        if (order == null) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() == UNPAID) {
            setState(order, WAITING);
        }
        return Reply.ok(null);
    }

    // ---- customer: my orders

    static Reply customerOrders(Req req) {
        JsonObject me = req.signedIn();
        JsonArray list = new JsonArray();
        for (JsonObject order : page(req, 10, o -> str(o, "customerId").equals(str(me, "id"))
                && o.get("state").getAsInt() != UNPAID)) {
            list.add(info(req.state(), order));
        }
        return Reply.ok(list);
    }

    /** The customer confirms that the food arrived: from the team (isTeam 1, state 1) or from a taker (state 4). */
    static Reply customerConfirm(Req req, int isTeam, int from) {
        JsonObject me = req.signedIn();
        JsonObject order = req.state().find("takerOrders", "id", req.param("orderid"));
        if (order == null || !str(order, "customerId").equals(str(me, "id")) || order.get("isTeam").getAsInt() != isTeam) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != from) {
            return Reply.fail(400, "订单状态已改变，请刷新");
        }
        done(req.state(), order);
        return Reply.ok(null);
    }

    /** The customer withdraws a personal order no taker has taken yet; the money goes back. */
    static Reply withdraw(Req req) {
        JsonObject me = req.signedIn();
        JsonObject order = req.state().find("takerOrders", "id", req.param("orderid"));
        if (order == null || !str(order, "customerId").equals(str(me, "id")) || order.get("isTeam").getAsInt() != 0) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != WAITING) {
            return Reply.fail(400, "订单已被接单，无法取消发布");
        }
        refund(req.state(), order, WITHDRAWN);
        return Reply.ok(null);
    }

    /** Rates the store and the team of a finished team order: a row in storeEvaluations and one in teamEvaluations. */
    static Reply evaluate(Req req) {
        JsonObject me = req.signedIn();
        State state = req.state();
        JsonObject order = state.find("takerOrders", "id", req.param("takerOrderId"));
        if (order == null || !str(order, "customerId").equals(str(me, "id")) || order.get("isTeam").getAsInt() != 1) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != DONE || order.get("evaluated").getAsInt() != 0) {
            return Reply.fail(400, "该订单不能评价");
        }
        JsonObject storeVo = JsonParser.parseString(req.param("storeEvaluateVoS")).getAsJsonObject();
        JsonObject teamVo = JsonParser.parseString(req.param("teamEvaluateVoS")).getAsJsonObject();
        long now = System.currentTimeMillis();
        JsonObject store = state.find("stores", "id", str(order, "storeId"));
        JsonObject storeEvaluate = new JsonObject();
        storeEvaluate.add("storeId", store.get("id"));
        storeEvaluate.add("storeName", store.get("name"));
        storeEvaluate.add("customerId", me.get("id"));
        storeEvaluate.add("customerName", me.get("username"));
        storeEvaluate.add("content", storeVo.get("content"));
        storeEvaluate.addProperty("anonymous", OrderApi.storedAnonymous(storeVo));
        storeEvaluate.add("level", storeVo.get("level"));
        storeEvaluate.addProperty("createTime", now);
        storeEvaluate.add("takerOrderId", order.get("id"));
        state.insert("storeEvaluations", storeEvaluate);
        JsonObject teamEvaluate = new JsonObject();
        teamEvaluate.add("teamId", order.get("takerId"));
        teamEvaluate.add("customerId", me.get("id"));
        teamEvaluate.add("content", teamVo.get("content"));
        teamEvaluate.addProperty("anonymous", OrderApi.storedAnonymous(teamVo));
        teamEvaluate.add("level", teamVo.get("level"));
        teamEvaluate.addProperty("createTime", now);
        teamEvaluate.add("takerOrderId", order.get("id"));
        state.insert("teamEvaluations", teamEvaluate);
        order.addProperty("evaluated", 1);
        return Reply.ok(null);
    }

    // ---- taker: open orders, take, my taken orders

    /** Personal orders waiting for a taker, at stores of the given university. */
    static Reply openOrders(Req req) {
        req.signedIn();
        State state = req.state();
        String university = req.param("university");
        JsonArray list = new JsonArray();
        for (JsonObject order : page(req, 30, o -> o.get("state").getAsInt() == WAITING && o.get("isTeam").getAsInt() == 0
                && (university == null || university.isEmpty()
                || str(state.find("stores", "id", str(o, "storeId")), "school").equals(university)))) {
            JsonObject store = state.find("stores", "id", str(order, "storeId"));
            JsonObject customer = state.find("customers", "id", str(order, "customerId"));
            JsonObject dto = new JsonObject();
            dto.add("id", order.get("id"));
            dto.add("customerName", customer.get("username"));
            dto.add("customerLogo", customer.get("logoUrl"));
            dto.add("storeName", store.get("name"));
            dto.add("storeAddressDetail", store.get("addressdetail"));
            dto.add("addressOrigin", order.get("addressOrigin"));
            dto.add("addressTarget", order.get("addressTarget"));
            dto.add("remark", order.get("remark"));
            dto.add("takerPrice", order.get("takerPrice"));
            dto.add("createTime", order.get("createTime"));
            dto.add("details", details(state, order));
            list.add(dto);
        }
        return Reply.ok(list);
    }

    /** Takes a waiting personal order; only a verified student (students.state 2) may, else 402 with the record. */
    static Reply take(Req req) {
        JsonObject me = req.signedIn();
        JsonObject order = req.state().find("takerOrders", "id", req.param("orderid"));
        if (order == null || order.get("isTeam").getAsInt() != 0) {
            return Reply.fail(404, "订单不存在");
        }
        JsonObject student = req.state().find("students", "customerId", str(me, "id"));
        if (student == null || student.get("state").getAsInt() != 2) {
            return Reply.envelope(402, "请先进行学生认证", student);
        }
        if (order.get("state").getAsInt() != WAITING) {
            return Reply.fail(400, "手慢了，订单已被接走或已取消");
        }
        if (str(order, "customerId").equals(str(me, "id"))) {
            return Reply.fail(400, "不能接自己发布的订单哦");
        }
        order.add("takerId", me.get("id"));
        setState(order, TAKEN);
        return Reply.ok(null);
    }

    static Reply takenOrders(Req req) {
        JsonObject me = req.signedIn();
        JsonArray list = new JsonArray();
        for (JsonObject order : page(req, 20, o -> o.get("isTeam").getAsInt() == 0 && str(o, "takerId").equals(str(me, "id")))) {
            list.add(info(req.state(), order));
        }
        return Reply.ok(list);
    }

    /** The taker gives up an order on its way: it is cancelled and the customer gets the money back. */
    static Reply takerCancel(Req req) {
        JsonObject me = req.signedIn();
        JsonObject order = req.state().find("takerOrders", "id", req.param("orderid"));
        if (order == null || order.get("isTeam").getAsInt() != 0 || !str(order, "takerId").equals(str(me, "id"))) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != TAKEN) {
            return Reply.fail(400, "订单状态已改变，请刷新");
        }
        refund(req.state(), order, CANCELLED);
        return Reply.ok(null);
    }

    /** The taker asks the customer to confirm: a message to the customer. */
    static Reply remind(Req req) {
        JsonObject me = req.signedIn();
        JsonObject order = req.state().find("takerOrders", "id", req.param("orderId"));
        if (order == null || !str(order, "takerId").equals(str(me, "id"))
                || !str(order, "customerId").equals(req.param("customerId"))) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != TAKEN) {
            return Reply.fail(400, "订单状态已改变，请刷新");
        }
        JsonObject message = new JsonObject();
        message.add("customerId", order.get("customerId"));
        message.addProperty("userType", 1);
        message.addProperty("message", "捎客" + me.get("username").getAsString() + "已送达您的订单（"
                + order.get("addressTarget").getAsString() + "），请及时确认收货哦");
        message.addProperty("createTime", System.currentTimeMillis());
        req.state().insert("messages", message);
        return Reply.ok(null);
    }

    // ---- team: task lists, confirm, cancel, allot

    /** The team's paid orders created between time0 and time1 (yyyy-MM-dd HH:mm:ss); the team is the session user's. */
    static Reply teamOrders(Req req) throws ParseException {
        JsonObject me = req.signedIn();
        JsonObject team = teamOf(req.state(), me);
        if (team == null) {
            return Reply.fail(404, "您还没有加入团队");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long from = format.parse(req.param("time0")).getTime();
        long to = format.parse(req.param("time1")).getTime();
        JsonArray list = new JsonArray();
        for (JsonObject order : page(req, 20, o -> o.get("isTeam").getAsInt() == 1 && str(o, "takerId").equals(str(team, "id"))
                && o.get("state").getAsInt() != UNPAID
                && o.get("createTime").getAsLong() >= from && o.get("createTime").getAsLong() <= to)) {
            JsonObject dto = info(req.state(), order);
            dto.add("phone", dto.get("customerPhone"));
            list.add(dto);
        }
        return Reply.ok(list);
    }

    /** A team member marks a waiting order delivered (done, the fee goes to the team) or cancels it (money back). */
    static Reply teamAct(Req req, boolean confirm) {
        JsonObject me = req.signedIn();
        JsonObject team = teamOf(req.state(), me);
        JsonObject order = req.state().find("takerOrders", "id", req.param("orderid"));
        if (team == null || order == null || order.get("isTeam").getAsInt() != 1 || !str(order, "takerId").equals(str(team, "id"))) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != WAITING) {
            return Reply.fail(400, "订单状态已改变，请刷新");
        }
        if (confirm) {
            done(req.state(), order);
        } else {
            refund(req.state(), order, TEAM_CANCELLED);
        }
        return Reply.ok(null);
    }

    /** The captain gives a waiting order to one of the team's members. */
    static Reply allot(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamOf(req.state(), me);
        if (team == null || !str(team, "captainId").equals(str(me, "id"))) {
            return Reply.fail(403, "只有队长才能分配订单");
        }
        JsonObject order = req.state().find("takerOrders", "id", req.param("takerorderId"));
        if (order == null || order.get("isTeam").getAsInt() != 1 || !str(order, "takerId").equals(str(team, "id"))) {
            return Reply.fail(404, "订单不存在");
        }
        if (order.get("state").getAsInt() != WAITING) {
            return Reply.fail(400, "订单状态已改变，请刷新");
        }
        if (!isMember(team, req.param("memberId"))) {
            return Reply.fail(404, "该成员不在团队中");
        }
        order.addProperty("memberId", Long.parseLong(req.param("memberId")));
        return Reply.ok(null);
    }

    // ---- helpers

    /** The rows of takerOrders that pass, newest first, cut to the request's page and rows. */
    private static List<JsonObject> page(Req req, int defaultRows, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : req.state().table("takerOrders")) {
            if (filter.test(o)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong())
                .thenComparingLong(o -> o.get("id").getAsLong()).reversed());
        int rows = req.intParam("rows", defaultRows);
        int from = Math.min(found.size(), (req.intParam("page", 1) - 1) * rows);
        return found.subList(from, Math.min(found.size(), from + rows));
    }

    /** A TakerOrderInfoDto; phone is the contact of the customer's side: the captain, or the taker. */
    private static JsonObject info(State state, JsonObject order) {
        JsonObject customer = state.find("customers", "id", str(order, "customerId"));
        JsonObject dto = new JsonObject();
        JsonObject takerOrder = order.deepCopy();
        takerOrder.remove("memberId");
        dto.add("takerOrder", takerOrder);
        dto.add("store", state.find("stores", "id", str(order, "storeId")));
        dto.add("details", details(state, order));
        dto.add("customerName", customer.get("username"));
        dto.add("customerLogo", customer.get("logoUrl"));
        dto.add("customerPhone", customer.get("phone"));
        JsonObject taker;
        if (order.get("isTeam").getAsInt() == 1) {
            JsonObject team = state.find("teams", "id", str(order, "takerId"));
            dto.add("teamName", team.get("name"));
            dto.add("phone", state.find("customers", "id", str(team, "captainId")).get("phone"));
            taker = state.find("customers", "id", str(order, "memberId"));
        } else {
            taker = state.find("customers", "id", str(order, "takerId"));
            dto.addProperty("phone", taker == null ? "" : taker.get("phone").getAsString());
        }
        dto.addProperty("takerName", taker == null ? "" : taker.get("username").getAsString());
        return dto;
    }

    private static JsonArray details(State state, JsonObject order) {
        JsonArray list = new JsonArray();
        for (JsonObject d : state.findAll("takerOrderDetails", "takerOrderId", str(order, "id"))) {
            JsonObject detail = new JsonObject();
            detail.add("name", d.get("name"));
            detail.add("logoUrl", d.get("logoUrl"));
            detail.add("price", d.get("price"));
            detail.add("quantity", d.get("quantity"));
            list.add(detail);
        }
        return list;
    }

    /** What the customer pays: the foods plus the taker's fee. */
    private static BigDecimal total(State state, JsonObject order) {
        BigDecimal total = order.get("takerPrice").getAsBigDecimal();
        for (JsonObject d : state.findAll("takerOrderDetails", "takerOrderId", str(order, "id"))) {
            total = total.add(d.get("price").getAsBigDecimal().multiply(d.get("quantity").getAsBigDecimal()));
        }
        return total;
    }

    /** Takes amount from the customer's balance; false if it is too low. */
    private static boolean charge(JsonObject customer, BigDecimal amount) {
        BigDecimal money = customer.get("money").getAsBigDecimal();
        if (money.compareTo(amount) < 0) {
            return false;
        }
        customer.addProperty("money", money.subtract(amount));
        return true;
    }

    /** Done: the fee goes to the team, or to the personal taker. */
    private static void done(State state, JsonObject order) {
        JsonObject payee = order.get("isTeam").getAsInt() == 1
                ? state.find("teams", "id", str(order, "takerId"))
                : state.find("customers", "id", str(order, "takerId"));
        payee.addProperty("money", payee.get("money").getAsBigDecimal().add(order.get("takerPrice").getAsBigDecimal()));
        setState(order, DONE);
    }

    /** Cancelled into the given state: the customer gets back what was paid. */
    private static void refund(State state, JsonObject order, int newState) {
        JsonObject customer = state.find("customers", "id", str(order, "customerId"));
        customer.addProperty("money", customer.get("money").getAsBigDecimal().add(total(state, order)));
        setState(order, newState);
    }

    private static void setState(JsonObject order, int newState) {
        order.addProperty("state", newState);
        order.addProperty("updateTime", System.currentTimeMillis());
    }

    /** The team the customer captains or belongs to, or null. */
    private static JsonObject teamOf(State state, JsonObject customer) {
        for (JsonObject team : state.table("teams")) {
            if (str(team, "captainId").equals(str(customer, "id")) || isMember(team, str(customer, "id"))) {
                return team;
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject team, String customerId) {
        for (JsonElement id : team.getAsJsonArray("memberIds")) {
            if (id.getAsString().equals(customerId)) {
                return true;
            }
        }
        return false;
    }

    /** A field read as a string ("" when missing or null). */
    private static String str(JsonObject row, String field) {
        JsonElement v = row == null ? null : row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
