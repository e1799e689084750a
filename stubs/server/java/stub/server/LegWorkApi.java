// Stand-in for the backend's errand (legwork) endpoints: publish and pay, the open list, take, confirm, cancel,
// the team's lists and the team review of an errand.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Errand states: 0 created, waiting for Alipay; 1 published (a team errand: the team is on it; a personal one: open
 * to takers); 4 a taker is on the way; 3 done; 5 publishing cancelled by the customer; 6 cancelled by the taker;
 * 2 cancelled by the team. takerId is the team id of a team errand, else the taker's customer id (0 = none).
 * The fee is paid when the errand is published and goes to the team or the taker when it is done; every cancel
 * gives it back to the customer's balance.
 */
public final class LegWorkApi {

    /** The LegWork entity's properties; a row also holds university and memberId (the team member allotted). */
    private static final String[] LEG_WORK = {"id", "customerId", "takerId", "nickName", "brief", "content", "origin",
            "address", "addressHide", "takerPrice", "isTeam", "state", "isEvaluated", "createTime"};

    private LegWorkApi() {
    }

    static void register(Router r) {
        r.get("/app/leg/price", LegWorkApi::price);
        r.post("/legwork/customer/pre/create", req -> create(req, false));
        r.post("/legwork/customer/create", req -> create(req, true));
        r.get("/legwork/customer", LegWorkApi::mine);
        r.post("/legwork/customer/team/confirm", req -> customerConfirm(req, 1, 1));
        r.post("/legwork/customer/taker/confirm", req -> customerConfirm(req, 0, 4));
        r.post("/legwork/customer/take/cancel", LegWorkApi::customerCancel);
        r.get("/legwork/customer/take", LegWorkApi::open);
        r.post("/legwork/customer/take", LegWorkApi::take);
        r.get("/legwork/taker", LegWorkApi::taken);
        r.post("/legwork/taker/cancel", LegWorkApi::takerCancel);
        r.post("/legwork/taker/request", LegWorkApi::request);
        r.get("/legwork/team", LegWorkApi::teamList);
        r.post("/legwork/team/confirm", req -> teamOption(req, "confirm"));
        r.post("/legwork/team/cancel", req -> teamOption(req, "cancel"));
        r.post("/team/legwork/allot", req -> teamOption(req, "allot"));
        r.post("/evaluate/customer/team/add", LegWorkApi::evaluate);
        PayApi.onPaid(3, LegWorkApi::paid);
    }

    /** The team errand price of a university: a Dictionary {dicValue}. */
    static Reply price(Req req) {
        JsonObject price = req.state().find("prices", "university", req.param("university"));
        if (price == null) {
            return Reply.fail(404, "该学校暂无团队跑腿价格");
        }
        return Reply.ok(DictionaryApi.dictionary(price.get("dicValue").getAsString()));
    }

    /** Publishes an errand: paid from the balance (state 1), or created for Alipay (state 0) with its id as data. */
    static Reply create(Req req, boolean balance) {
        JsonObject customer = req.signedIn();
        JsonObject vo = JsonParser.parseString(req.param("legWorkVoS")).getAsJsonObject();
        BigDecimal price = vo.get("takerPrice").getAsBigDecimal();
        boolean team = vo.get("isTeam").getAsInt() == 1;
        if (team && req.state().byId("teams", vo.get("takerId").getAsLong()) == null) {
            return Reply.fail(404, "团队不存在");
        }
        if (price.compareTo(BigDecimal.ONE) < 0) {
            return Reply.fail(400, "酬劳最低1元");
        }
        if (balance) {
            synchronized (req.state()) {
                if (money(customer).compareTo(price) < 0) {
                    return Reply.fail(402, "账户余额不足");
                }
                addMoney(customer, price.negate());
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("customerId", id(customer));
        row.addProperty("takerId", team ? vo.get("takerId").getAsLong() : 0L);
        for (String field : new String[] {"nickName", "brief", "content", "origin", "address", "addressHide", "university"}) {
            row.add(field, vo.get(field));
        }
        row.addProperty("takerPrice", price);
        row.addProperty("isTeam", team ? 1 : 0);
        row.addProperty("state", balance ? 1 : 0);
        row.addProperty("isEvaluated", 0);
        row.addProperty("createTime", System.currentTimeMillis());
        row = req.state().insert("legworks", row);
        return Reply.ok(balance ? null : row.get("id").getAsLong());
    }

    /** Alipay's notice for an errand: the passback's data is the errand id; the errand is published. */
    static Reply paid(State state, JsonObject passback, JsonObject bizContent) {
        synchronized (state) {
            JsonObject row = state.byId("legworks", passback.get("data").getAsLong());
            if (row == null || row.get("state").getAsInt() != 0) {
                return Reply.fail(400, "跑腿订单不存在或已支付");
            }
            row.addProperty("state", 1);
        }
        return Reply.ok(null);
    }

    /** The errands I published (every state but unpaid), newest first. */
    static Reply mine(Req req) {
        JsonObject customer = req.signedIn();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : req.state().findAll("legworks", "customerId", String.valueOf(id(customer)))) {
            if (state(row) != 0) {
                rows.add(row);
            }
        }
        return page(req, rows, false);
    }

    /** The customer confirms a team errand (isTeam 1, state 1) or a taken one (isTeam 0, state 4): done, fee paid out. */
    static Reply customerConfirm(Req req, int isTeam, int from) {
        JsonObject customer = req.signedIn();
        synchronized (req.state()) {
            JsonObject row = req.state().byId("legworks", req.intParam("legworkId", 0));
            if (row == null || row.get("customerId").getAsLong() != id(customer)) {
                return Reply.fail(404, "跑腿订单不存在");
            }
            if (row.get("isTeam").getAsInt() != isTeam || state(row) != from) {
                return Reply.fail(400, "订单当前状态不能确认");
            }
            finish(req.state(), row);
        }
        return Reply.ok(null);
    }

    /** The customer withdraws a personal errand nobody took yet; the fee goes back to the balance. */
    static Reply customerCancel(Req req) {
        JsonObject customer = req.signedIn();
        synchronized (req.state()) {
            JsonObject row = req.state().byId("legworks", req.intParam("legworkId", 0));
            if (row == null || row.get("customerId").getAsLong() != id(customer)) {
                return Reply.fail(404, "跑腿订单不存在");
            }
            if (row.get("isTeam").getAsInt() != 0 || state(row) != 1) {
                return Reply.fail(400, "订单已被接单，不能取消发布");
            }
            cancel(req.state(), row, 5);
        }
        return Reply.ok(null);
    }

    /** The open personal errands of a university, newest first. */
    static Reply open(Req req) {
        req.signedIn();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : req.state().findAll("legworks", "university", req.param("university"))) {
            if (row.get("isTeam").getAsInt() == 0 && state(row) == 1) {
                rows.add(row);
            }
        }
        return page(req, rows, false);
    }

    /** A verified student (students.state 2) takes an open errand; otherwise 402 with the student row (or null). */
    static Reply take(Req req) {
        JsonObject customer = req.signedIn();
        JsonObject student = req.state().find("students", "customerId", String.valueOf(id(customer)));
        if (student == null || student.get("state").getAsInt() != 2) {
            JsonObject data = null;
            if (student != null) {
                data = new JsonObject();
                data.add("state", student.get("state"));
                data.add("stCardFront", student.get("stCardFront"));
            }
            return Reply.envelope(402, "请先进行学生认证", data);
        }
        synchronized (req.state()) {
            JsonObject row = req.state().byId("legworks", req.intParam("legworkId", 0));
            if (row == null || row.get("isTeam").getAsInt() != 0) {
                return Reply.fail(404, "跑腿订单不存在");
            }
            if (state(row) != 1) {
                return Reply.fail(400, "手慢了，该跑腿已被接走");
            }
            if (row.get("customerId").getAsLong() == id(customer)) {
                return Reply.fail(400, "不能接自己发布的跑腿哦");
            }
            row.addProperty("takerId", id(customer));
            row.addProperty("state", 4);
        }
        return Reply.ok(null);
    }

    /** The personal errands I took, newest first. */
    static Reply taken(Req req) {
        JsonObject customer = req.signedIn();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : req.state().findAll("legworks", "takerId", String.valueOf(id(customer)))) {
            if (row.get("isTeam").getAsInt() == 0) {
                rows.add(row);
            }
        }
        return page(req, rows, false);
    }

    /** The taker gives up an errand on the way; the customer gets the fee back. */
    static Reply takerCancel(Req req) {
        JsonObject customer = req.signedIn();
        synchronized (req.state()) {
            JsonObject row = takenBy(req, customer);
            if (row == null) {
                return Reply.fail(400, "订单当前状态不能取消");
            }
            cancel(req.state(), row, 6);
        }
        return Reply.ok(null);
    }

    /** The taker reminds the customer to confirm: a system message to the customer. */
    static Reply request(Req req) {
        JsonObject customer = req.signedIn();
        JsonObject row = takenBy(req, customer);
        if (row == null || !row.get("customerId").getAsString().equals(req.param("customerId"))) {
            return Reply.fail(400, "订单当前状态不能提醒");
        }
        JsonObject message = new JsonObject();
        message.add("customerId", row.get("customerId"));
        message.addProperty("userType", 1);
        message.addProperty("message", "捎客" + customer.get("username").getAsString() + "已送达您的跑腿“"
                + row.get("brief").getAsString() + "”，请及时确认订单");
        message.addProperty("createTime", System.currentTimeMillis());
        req.state().insert("messages", message);
        return Reply.ok(null);
    }

    /** My errand in state 4 (a taker on the way), by legworkId; null if it is not. */
    private static JsonObject takenBy(Req req, JsonObject taker) {
        JsonObject row = req.state().byId("legworks", req.intParam("legworkId", 0));
        boolean mine = row != null && row.get("isTeam").getAsInt() == 0 && row.get("takerId").getAsLong() == id(taker);
        return mine && state(row) == 4 ? row : null;
    }

    /** The errands of my team created between start and end (yyyy-MM-dd HH:mm:ss), newest first. */
    static Reply teamList(Req req) throws ParseException {
        JsonObject customer = req.signedIn();
        JsonObject team = teamOf(req.state(), customer);
        if (team == null) {
            return Reply.fail(404, "您还没有加入团队");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long start = format.parse(req.param("start")).getTime();
        long end = format.parse(req.param("end")).getTime();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : req.state().findAll("legworks", "takerId", team.get("id").getAsString())) {
            long time = row.get("createTime").getAsLong();
            if (row.get("isTeam").getAsInt() == 1 && state(row) != 0 && time >= start && time <= end) {
                rows.add(row);
            }
        }
        return page(req, rows, true);
    }

    /** A team member confirms (done, fee to the team) or cancels (fee back) a waiting errand; the captain allots it. */
    static Reply teamOption(Req req, String option) {
        JsonObject customer = req.signedIn();
        synchronized (req.state()) {
            JsonObject team = teamOf(req.state(), customer);
            JsonObject row = req.state().byId("legworks", req.intParam("legworkId", 0));
            if (team == null || row == null || row.get("isTeam").getAsInt() != 1
                    || row.get("takerId").getAsLong() != id(team)) {
                return Reply.fail(404, "跑腿订单不存在");
            }
            if (state(row) != 1) {
                return Reply.fail(400, "订单已处理过了");
            }
            if (option.equals("confirm")) {
                finish(req.state(), row);
            } else if (option.equals("cancel")) {
                cancel(req.state(), row, 2);
            } else {
                if (team.get("captainId").getAsLong() != id(customer)) {
                    return Reply.fail(403, "只有队长可以分配订单");
                }
                String member = req.param("memberId");
                if (!isMember(team, member)) {
                    return Reply.fail(400, "该成员不在团队中");
                }
                row.addProperty("memberId", Long.parseLong(member));
            }
        }
        return Reply.ok(null);
    }

    /** The customer rates the team of a done, not yet rated team errand: a teamEvaluations row. */
    static Reply evaluate(Req req) {
        JsonObject customer = req.signedIn();
        JsonObject vo = JsonParser.parseString(req.param("teamEvaluateVoS")).getAsJsonObject();
        int level = vo.get("level").getAsInt();
        if (level < 1 || level > 5) {
            return Reply.fail(400, "请为团队打分哦亲");
        }
        synchronized (req.state()) {
            JsonObject row = req.state().byId("legworks", req.intParam("legworkId", 0));
            if (row == null || row.get("customerId").getAsLong() != id(customer) || row.get("isTeam").getAsInt() != 1
                    || row.get("takerId").getAsLong() != vo.get("teamid").getAsLong()) {
                return Reply.fail(404, "跑腿订单不存在");
            }
            if (state(row) != 3 || row.get("isEvaluated").getAsInt() != 0) {
                return Reply.fail(400, "该订单不能评价");
            }
            JsonObject evaluate = new JsonObject();
            evaluate.add("teamId", row.get("takerId"));
            evaluate.addProperty("customerId", id(customer));
            evaluate.add("legworkId", row.get("id"));
            evaluate.add("content", vo.get("content"));
            evaluate.addProperty("anonymous", OrderApi.storedAnonymous(vo));
            evaluate.addProperty("level", level);
            evaluate.addProperty("createTime", System.currentTimeMillis());
            req.state().insert("teamEvaluations", evaluate);
            row.addProperty("isEvaluated", 1);
        }
        return Reply.ok(null);
    }

    // ---- helpers

    /** Done: the fee goes to the team's money or the taker's balance. */
    private static void finish(State state, JsonObject row) {
        String table = row.get("isTeam").getAsInt() == 1 ? "teams" : "customers";
        addMoney(state.byId(table, row.get("takerId").getAsLong()), row.get("takerPrice").getAsBigDecimal());
        row.addProperty("state", 3);
    }

    /** Cancelled: the fee goes back to the customer's balance. */
    private static void cancel(State state, JsonObject row, int newState) {
        addMoney(state.byId("customers", row.get("customerId").getAsLong()), row.get("takerPrice").getAsBigDecimal());
        row.addProperty("state", newState);
    }

    /** The team whose memberIds hold the customer, or null. */
    private static JsonObject teamOf(State state, JsonObject customer) {
        for (JsonObject team : state.table("teams")) {
            if (isMember(team, customer.get("id").getAsString())) {
                return team;
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject team, String customerId) {
        for (JsonElement member : team.getAsJsonArray("memberIds")) {
            if (member.getAsString().equals(customerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rows newest first, cut to page and rows, as LegWorkDtos. The taker is the team (its captain's phone) or
     * the taker; in the team's own list it is the member the errand is allotted to.
     */
    private static Reply page(Req req, List<JsonObject> rows, boolean teamView) {
        State state = req.state();
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("createTime").getAsLong())
                .thenComparingLong(LegWorkApi::id).reversed());
        int size = req.intParam("rows", 10);
        int from = Math.min(rows.size(), (req.intParam("page", 1) - 1) * size);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
            JsonObject legWork = new JsonObject();
            for (String field : LEG_WORK) {
                legWork.add(field, row.get(field));
            }
            JsonObject dto = new JsonObject();
            dto.add("legWork", legWork);
            JsonObject customer = state.byId("customers", row.get("customerId").getAsLong());
            dto.add("customerName", customer.get("username"));
            dto.add("customerLogo", customer.get("logoUrl"));
            dto.add("customerPhone", customer.get("phone"));
            JsonObject taker = null;
            if (teamView) {
                taker = row.has("memberId") ? state.byId("customers", row.get("memberId").getAsLong()) : null;
            } else if (row.get("isTeam").getAsInt() == 1) {
                JsonObject team = state.byId("teams", row.get("takerId").getAsLong());
                dto.add("takerName", team.get("name"));
                dto.add("takerLogo", team.get("logoUrl"));
                dto.add("takerPhone", state.byId("customers", team.get("captainId").getAsLong()).get("phone"));
            } else if (row.get("takerId").getAsLong() != 0) {
                taker = state.byId("customers", row.get("takerId").getAsLong());
            }
            if (taker != null) {
                dto.add("takerName", taker.get("username"));
                dto.add("takerLogo", taker.get("logoUrl"));
                dto.add("takerPhone", taker.get("phone"));
            }
            list.add(dto);
        }
        return Reply.ok(list);
    }

    private static int state(JsonObject row) {
        return row.get("state").getAsInt();
    }

    private static long id(JsonObject row) {
        return row.get("id").getAsLong();
    }

    private static BigDecimal money(JsonObject row) {
        return row.get("money").getAsBigDecimal();
    }

    private static void addMoney(JsonObject row, BigDecimal amount) {
        row.addProperty("money", money(row).add(amount));
    }
}
