// Stand-in for the backend's home, store, menu and store-review endpoints, and for the app notice.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class HomeApi {

    /** The "order" values: 0 智能排序 (the store's sequence), 1 销量最高, 2 价格最低, 3 评分最高. */
    private static final List<Comparator<JsonObject>> ORDERS = new ArrayList<>();

    static {
        ORDERS.add(Comparator.comparingDouble(s -> number(s, "sequence")));
        ORDERS.add(Comparator.comparingDouble(s -> -number(s, "sales")));
        ORDERS.add(Comparator.comparingDouble(s -> number(s, "lowPrice")));
        ORDERS.add(Comparator.comparingDouble(s -> -number(s, "level")));
    }

    private HomeApi() {
    }

    static void register(Router r) {
        r.get("/app/notify", HomeApi::notice);
        r.get("/app/banners", HomeApi::banners);
        r.get("/app/classify", req -> dictionaries(req.state().table("categories")));
        r.get("/app/cantin", req -> dictionaries(req.state().findAll("canteens", "university", req.param("university"))));
        r.get("/customer/home/sorts/1", HomeApi::sorts);
        r.post("/customer/coordinate/update", HomeApi::coordinate);
        r.get("/customer/home/recom", req -> stores(req, null));
        r.get("/customer/home/recom/classify", req -> stores(req, "classify"));
        r.get("/customer/home/recom/filter", req -> stores(req, "restaurant"));
        r.get("/store/sorts", req -> stores(req, null));
        r.get("/store/sorts/classify", req -> stores(req, "classify"));
        r.get("/store/sorts/filter", req -> stores(req, "restaurant"));
        r.get("/store/like", HomeApi::like);
        r.get("/store/info/{storeId}", HomeApi::storeInfo);
        r.get("/food/foods", HomeApi::foods);
        r.get("/evaluate/store/evaluates", HomeApi::evaluates);
    }

    /** The newest notice for the user type, or null when there is none. */
    static Reply notice(Req req) {
        List<JsonObject> notices = req.state().findAll("notices", "userType", req.param("userType"));
        return Reply.ok(notices.isEmpty() ? null : notices.get(notices.size() - 1));
    }

    static Reply banners(Req req) {
        return Reply.ok(req.state().findAll("banners", "university", req.param("university")));
    }

    static Reply dictionaries(List<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(DictionaryApi.dictionary(row.get("dicValue").getAsString()));
        }
        return Reply.ok(list);
    }

    static Reply sorts(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject sort : req.state().table("sorts")) {
            JsonObject s = new JsonObject();
            s.add("id", sort.get("id"));
            s.add("sortName", sort.get("sortName"));
            list.add(s);
        }
        return Reply.ok(list);
    }

    /** Keeps the session customer's last position on the customer row. */
    static Reply coordinate(Req req) {
        JsonObject c = req.signedIn();
        c.addProperty("latitude", Double.valueOf(req.param("latitude")));
        c.addProperty("longitude", Double.valueOf(req.param("longitude")));
        return Reply.ok(null);
    }

    /**
     * The stores of the campus (and of the sort, when sortId is sent) whose field equals the parameter of the same
     * name (classify or restaurant; every store when field is null), in the requested order, one page of them.
     */
    static Reply stores(Req req, String field) {
        JsonArray sortStores = null;
        if (req.param("sortId") != null) {
            JsonObject sort = req.state().find("sorts", "id", req.param("sortId"));
            if (sort == null) {
                return Reply.fail(404, "没有这个分类");
            }
            sortStores = sort.getAsJsonArray("storeIds");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : req.state().findAll("stores", "school", req.param("university"))) {
            if ((field == null || s.get(field).getAsString().equals(req.param(field)))
                    && (sortStores == null || sortStores.contains(s.get("id")))) {
                found.add(s);
            }
        }
        found.sort(ORDERS.get(req.intParam("order", 0)));
        return Reply.ok(page(req, found));
    }

    static Reply like(Req req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : req.state().table("stores")) {
            if (s.get("name").getAsString().contains(req.param("storename"))) {
                found.add(s);
            }
        }
        return Reply.ok(page(req, found));
    }

    static Reply storeInfo(Req req) {
        JsonObject store = req.state().find("stores", "id", req.var("storeId"));
        return store == null ? Reply.fail(404, "店铺不存在") : Reply.ok(store);
    }

    /** The store's menu: each food category {foodClassify, foods}. */
    static Reply foods(Req req) {
        JsonArray menu = new JsonArray();
        for (JsonObject classify : req.state().findAll("foodClassifies", "storeId", req.param("storeId"))) {
            JsonObject dto = new JsonObject();
            dto.add("foodClassify", classify);
            JsonArray foods = new JsonArray();
            for (JsonObject food : req.state().findAll("foods", "classifyId", classify.get("id").getAsString())) {
                foods.add(food);
            }
            dto.add("foods", foods);
            menu.add(dto);
        }
        return Reply.ok(menu);
    }

    /**
     * A store's reviews, newest first, as EvaluateDto {evaluate, logoUrl (the reviewer's), reply}. A storeEvaluations
     * row holds the Evaluate fields (content, anonymous, level, customerName, storeId, storeName, createTime) with
     * customerId, orderId and reply ({content, createTime} or null).
     */
    static Reply evaluates(Req req) {
        List<JsonObject> found = req.state().findAll("storeEvaluations", "storeId", req.param("storeid"));
        found.sort(Comparator.comparingDouble(e -> -number(e, "createTime")));
        JsonArray list = new JsonArray();
        for (JsonObject e : page(req, found)) {
            JsonObject customer = req.state().byId("customers", e.get("customerId").getAsLong());
            JsonObject dto = new JsonObject();
            dto.add("evaluate", e);
            dto.add("logoUrl", customer == null ? null : customer.get("logoUrl"));
            dto.add("reply", e.get("reply"));
            list.add(dto);
        }
        return Reply.ok(list);
    }

    /** The rows of the requested page (page from 1, rows per page). */
    static List<JsonObject> page(Req req, List<JsonObject> all) {
        int rows = req.intParam("rows", 20);
        int from = Math.min(all.size(), (req.intParam("page", 1) - 1) * rows);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    private static double number(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsDouble();
    }
}
