// Stand-in for the backend's pickup orders, rub-food deals and store evaluations (and the Alipay notice of a paid order).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Order states: 0 待接单 (paid or balance held), 1 制作中, 2 待取餐, 3 已完成, 4 已取消, 5 待支付 (online, not yet paid).
 * An offline order holds its total from the customer's money; cancelling a state-0 order gives it back.
 */
public final class OrderApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] ORDER_FIELDS = {"id", "storeId", "secretKey", "state", "evaluated", "startTime", "overTime", "createTime"};
    private static final String[] EVALUATE_FIELDS = {"content", "anonymous", "level", "customerName", "storeId", "storeName", "createTime"};

    private OrderApi() {
    }

    static void register(Router r) {
        r.post("/order/customer/create", OrderApi::createNormal);
        r.post("/customer/order/active/create", OrderApi::createActive);
        r.post("/order/customer/active/create", OrderApi::createActive);
        r.get("/customer/order/{orderId}/price", OrderApi::price);
        r.post("/customer/order/refund", req -> cancel(req, 5));
        r.post("/order/customer/refund", req -> cancel(req, 0));
        r.get("/order/customer", OrderApi::list);
        r.get("/order/customer/{orderId}", OrderApi::detail);
        r.get("/food/customer/actives", OrderApi::actives);
        r.post("/evaluate/customer/store/add", OrderApi::evaluate);
        r.get("/evaluate/customer/store/evaluates", OrderApi::myEvaluates);
        PayApi.onPaid(0, OrderApi::paid);
    }

    static Reply createNormal(Req req) {
        JsonObject c = req.signedIn();
        JsonObject vo = JsonParser.parseString(req.param("orderNormalVoS")).getAsJsonObject();
        State s = req.state();
        JsonObject store = s.byId("stores", vo.get("storeId").getAsLong());
        JsonArray voDetails = vo.getAsJsonArray("details");
        if (store == null || voDetails == null || voDetails.size() == 0) {
            return Reply.fail(400, "订单中没有菜品");
        }
        List<JsonObject> details = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : voDetails) {
            JsonObject d = e.getAsJsonObject();
            JsonObject food = s.byId("foods", d.get("foodid").getAsLong());
            int quantity = d.get("quantity").getAsInt();
            if (food == null || food.get("storeId").getAsLong() != store.get("id").getAsLong() || quantity <= 0) {
                return Reply.fail(400, "菜品不存在");
            }
            details.add(detail(food.get("name").getAsString(), food.get("logoUrl").getAsString(), food.get("price").getAsBigDecimal(), quantity));
            total = total.add(food.get("price").getAsBigDecimal().multiply(BigDecimal.valueOf(quantity)));
        }
        return create(s, c, store, vo, total, details, null);
    }

    /** A rub-food deal: one detail at the deal's price, picked up in the deal's time window. */
    static Reply createActive(Req req) {
        JsonObject c = req.signedIn();
        JsonObject vo = JsonParser.parseString(req.param("activeOrderVoS")).getAsJsonObject();
        State s = req.state();
        synchronized (s) {
            JsonObject deal = s.byId("mealActives", vo.get("mealActiveId").getAsLong());
            if (deal == null) {
                return Reply.fail(404, "活动不存在");
            }
            int quantity = vo.get("quantity").getAsInt();
            if (quantity <= 0 || deal.get("remain").getAsInt() < quantity) {
                return Reply.fail(400, "不好意思亲，已经抢光了哦！！");
            }
            JsonObject food = s.byId("foods", deal.get("foodId").getAsLong());
            BigDecimal price = deal.get("price").getAsBigDecimal();
            vo.add("startTime", deal.get("beginTime"));
            vo.add("overTime", deal.get("endTime"));
            List<JsonObject> details = new ArrayList<>();
            details.add(detail(food.get("name").getAsString(), food.get("logoUrl").getAsString(), price, quantity));
            return create(s, c, s.byId("stores", deal.get("storeId").getAsLong()), vo,
                    price.multiply(BigDecimal.valueOf(quantity)), details, deal);
        }
    }

    /** Online (isOnline 1): waits for payment (state 5). Offline: takes the total from the balance (state 0). */
    private static Reply create(State s, JsonObject c, JsonObject store, JsonObject vo, BigDecimal total,
                                List<JsonObject> details, JsonObject deal) {
        synchronized (s) {
            boolean online = vo.get("isOnline").getAsInt() == 1;
            if (!online) {
                BigDecimal money = c.get("money").getAsBigDecimal();
                if (money.compareTo(total) < 0) {
                    return Reply.fail(400, "账户余额不足");
                }
                c.addProperty("money", money.subtract(total));
            }
            if (deal != null) {
                deal.addProperty("remain", deal.get("remain").getAsInt() - details.get(0).get("quantity").getAsInt());
            }
            JsonObject order = new JsonObject();
            order.add("customerId", c.get("id"));
            order.add("storeId", store.get("id"));
            order.addProperty("secretKey", String.format("%06d", RANDOM.nextInt(1000000)));
            order.addProperty("state", online ? 5 : 0);
            order.addProperty("evaluated", 0);
            order.addProperty("isOnline", online ? 1 : 0);
            order.add("startTime", vo.get("startTime"));
            order.add("overTime", vo.get("overTime"));
            order.addProperty("createTime", System.currentTimeMillis());
            order.add("remark", vo.get("remark"));
            order.addProperty("price", total);
            order.add("mealActiveId", deal == null ? null : deal.get("id"));
            s.insert("orders", order);
            for (JsonObject d : details) {
                d.add("orderId", order.get("id"));
                s.insert("orderDetails", d);
            }
            return Reply.ok(order.get("id").getAsString());
        }
    }

    private static JsonObject detail(String name, String logoUrl, BigDecimal price, int quantity) {
        JsonObject d = new JsonObject();
        d.addProperty("name", name);
        d.addProperty("logoUrl", logoUrl);
        d.addProperty("price", price);
        d.addProperty("quantity", quantity);
        return d;
    }

    /** The customer's own order of the id, or null. */
    private static JsonObject ownOrder(Req req, JsonObject c, String id) {
        JsonObject order = req.state().find("orders", "id", id);
        return order == null || order.get("customerId").getAsLong() != c.get("id").getAsLong() ? null : order;
    }

    static Reply price(Req req) {
        JsonObject c = req.signedIn();
        JsonObject order = ownOrder(req, c, req.var("orderId"));
        if (order == null) {
            return Reply.fail(404, "订单不存在");
        }
        return Reply.ok(order.get("price").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * Cancels an order in the given state: 5 = the customer declines to pay a new online order, 0 = a paid order the
     * store has not taken yet (its total goes back to the customer's money). A deal gets its portions back.
     */
    static Reply cancel(Req req, int fromState) {
        JsonObject c = req.signedIn();
        State s = req.state();
        synchronized (s) {
            JsonObject order = ownOrder(req, c, req.param("orderid"));
            if (order == null) {
                return Reply.fail(404, "订单不存在");
            }
            if (order.get("state").getAsInt() != fromState) {
                return Reply.fail(400, "商家已接单，订单无法取消");
            }
            order.addProperty("state", 4);
            if (fromState == 0) {
                c.addProperty("money", c.get("money").getAsBigDecimal().add(order.get("price").getAsBigDecimal()));
            }
            JsonElement dealId = order.get("mealActiveId");
            if (dealId != null && !dealId.isJsonNull()) {
                JsonObject deal = s.byId("mealActives", dealId.getAsLong());
                int quantity = s.find("orderDetails", "orderId", order.get("id").getAsString()).get("quantity").getAsInt();
                deal.addProperty("remain", deal.get("remain").getAsInt() + quantity);
            }
            return Reply.ok(null);
        }
    }

    /** Alipay's notice for a pickup order (passback type 0): the order waiting for payment is now paid. */
    static Reply paid(State s, JsonObject passback, JsonObject bizContent) {
        synchronized (s) {
            JsonObject order = s.find("orders", "id", bizContent.get("out_trade_no").getAsString());
            if (order == null) {
                return Reply.fail(404, "订单不存在");
            }
            if (order.get("state").getAsInt() == 5) {
                order.addProperty("state", 0);
            }
            return Reply.ok(null);
        }
    }

    /** The rows of one page (page starts at 1). */
    private static <T> List<T> page(List<T> all, Req req, int rows) {
        int size = req.intParam("rows", rows);
        int from = Math.max(0, (req.intParam("page", 1) - 1) * size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private static void newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong()).reversed());
    }

    /** OrderInfoDto: {order, storeName, details}. */
    private static JsonObject orderInfo(State s, JsonObject order) {
        JsonObject view = new JsonObject();
        for (String f : ORDER_FIELDS) {
            view.add(f, order.get(f));
        }
        JsonArray details = new JsonArray();
        for (JsonObject d : s.findAll("orderDetails", "orderId", order.get("id").getAsString())) {
            JsonObject v = new JsonObject();
            for (String f : new String[]{"name", "logoUrl", "price", "quantity"}) {
                v.add(f, d.get(f));
            }
            details.add(v);
        }
        JsonObject info = new JsonObject();
        info.add("order", view);
        info.add("storeName", s.byId("stores", order.get("storeId").getAsLong()).get("name"));
        info.add("details", details);
        return info;
    }

    static Reply list(Req req) {
        JsonObject c = req.signedIn();
        List<JsonObject> mine = req.state().findAll("orders", "customerId", c.get("id").getAsString());
        newestFirst(mine);
        JsonArray list = new JsonArray();
        for (JsonObject order : page(mine, req, 10)) {
            list.add(orderInfo(req.state(), order));
        }
        return Reply.ok(list);
    }

    static Reply detail(Req req) {
        JsonObject c = req.signedIn();
        JsonObject order = ownOrder(req, c, req.var("orderId"));
        return order == null ? Reply.fail(404, "订单不存在") : Reply.ok(orderInfo(req.state(), order));
    }

    /** The deals of the university's stores, as ActiveFoodDto {food, mealActiveDto}. */
    static Reply actives(Req req) {
        State s = req.state();
        List<JsonObject> deals = new ArrayList<>();
        for (JsonObject deal : s.table("mealActives")) {
            if (s.byId("stores", deal.get("storeId").getAsLong()).get("school").getAsString().equals(req.param("university"))) {
                deals.add(deal);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject deal : page(deals, req, 20)) {
            JsonObject store = s.byId("stores", deal.get("storeId").getAsLong());
            JsonObject active = new JsonObject();
            for (String f : new String[]{"id", "storeId", "price", "remain", "beginTime", "endTime"}) {
                active.add(f, deal.get(f));
            }
            active.add("storeName", store.get("name"));
            active.add("restaurant", store.get("restaurant"));
            active.add("addressdetial", store.get("addressdetail"));
            active.add("isOnline", store.get("online"));
            JsonObject dto = new JsonObject();
            dto.add("food", s.byId("foods", deal.get("foodId").getAsLong()));
            dto.add("mealActiveDto", active);
            list.add(dto);
        }
        return Reply.ok(list);
    }

    /**
     * Rates the store of the customer's finished, not yet rated order; the id may also be a personal taker order's
     * (TakerOrderRVAdapter sends it).
     */
    static Reply evaluate(Req req) {
        JsonObject c = req.signedIn();
        State s = req.state();
        synchronized (s) {
            JsonObject order = null;
            for (String table : new String[]{"orders", "takerOrders"}) {
                JsonObject o = s.find(table, "id", req.param("orderId"));
                if (order == null && o != null && o.get("customerId").getAsLong() == c.get("id").getAsLong()
                        && o.get("state").getAsInt() == 3 && o.get("evaluated").getAsInt() == 0) {
                    order = o;
                }
            }
            if (order == null) {
                return Reply.fail(400, "该订单不能评价");
            }
            JsonObject vo = JsonParser.parseString(req.param("storeEvaluateVoS")).getAsJsonObject();
            JsonObject store = s.byId("stores", order.get("storeId").getAsLong());
            JsonObject row = new JsonObject();
            row.add("orderId", order.get("id"));
            row.add("customerId", c.get("id"));
            row.add("storeId", store.get("id"));
            row.add("storeName", store.get("name"));
            row.add("content", vo.get("content"));
            row.addProperty("anonymous", storedAnonymous(vo));
            row.add("level", vo.get("level"));
            row.add("customerName", c.get("username"));
            row.addProperty("createTime", System.currentTimeMillis());
            s.insert("storeEvaluations", row);
            order.addProperty("evaluated", 1);
            return Reply.ok(null);
        }
    }

    /**
     * The anonymous flag that every rating endpoint stores: the rating forms send 1 for "匿名评价", while the review
     * lists show 0 as anonymous, so a sent 1 is stored as 0 and anything else as 1.
     */
    static int storedAnonymous(JsonObject vo) {
        return vo.get("anonymous").getAsInt() == 1 ? 0 : 1;
    }

    /** The customer's own store evaluations as EvaluateDto {evaluate, logoUrl, reply}. */
    static Reply myEvaluates(Req req) {
        JsonObject c = req.signedIn();
        List<JsonObject> mine = req.state().findAll("storeEvaluations", "customerId", c.get("id").getAsString());
        newestFirst(mine);
        JsonArray list = new JsonArray();
        for (JsonObject row : page(mine, req, 20)) {
            JsonObject evaluate = new JsonObject();
            for (String f : EVALUATE_FIELDS) {
                evaluate.add(f, row.get(f));
            }
            JsonObject dto = new JsonObject();
            dto.add("evaluate", evaluate);
            dto.add("logoUrl", c.get("logoUrl"));
            dto.add("reply", row.has("reply") ? row.get("reply") : null);
            list.add(dto);
        }
        return Reply.ok(list);
    }
}
