// Stand-in for the backend's team endpoints: team records, balance withdrawal, members, messages and team reviews.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public final class TeamApi {

    private static final BigDecimal MIN_CASH = new BigDecimal("0.1");

    private TeamApi() {
    }

    static void register(Router r) {
        r.get("/team/customer", TeamApi::teamOfCustomer);
        r.get("/team", TeamApi::team);
        r.post("/team/cash", TeamApi::cash);
        r.get("/team/info", TeamApi::brief);
        r.post("/team/info/u", TeamApi::update);
        r.get("/team/like", TeamApi::like);
        r.post("/team/member/add", TeamApi::addMember);
        r.post("/team/member/delete", TeamApi::deleteMember);
        r.get("/team/messages", TeamApi::messages);
        r.get("/evaluate/team/search", TeamApi::search);
        r.get("/evaluate/team/evaluates", TeamApi::evaluates);
        r.post("/evaluate/team/reply", TeamApi::reply);
        r.get("/evaluate/customer/team/evaluates", TeamApi::customerEvaluates);
    }

    // ---- teams

    /** {teamId} of the team the session user belongs to, or null when in none. */
    static Reply teamOfCustomer(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamOf(req.state(), me.get("id").getAsLong());
        if (team == null) {
            return Reply.ok(null);
        }
        JsonObject teamCustomer = new JsonObject();
        teamCustomer.add("teamId", team.get("id"));
        return Reply.ok(teamCustomer);
    }

    static Reply team(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamById(req.state(), req.param("teamid"));
        if (!isMember(team, me)) {
            return Reply.fail(403, "您不是该团队的成员");
        }
        return Reply.ok(teamJson(team));
    }

    /** The captain takes money out of the team balance to an Alipay account. */
    static Reply cash(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamById(req.state(), req.param("teamid"));
        if (!isCaptain(team, me)) {
            return Reply.fail(403, "只有队长才能提现");
        }
        String account = req.param("account");
        if (account == null || account.trim().isEmpty()) {
            return Reply.fail(400, "支付宝账号不能为空");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.param("amount"));
        } catch (RuntimeException e) {
            return Reply.fail(400, "金额不合法");
        }
        if (amount.compareTo(MIN_CASH) < 0) {
            return Reply.fail(400, "提现金额至少为0.1元");
        }
        synchronized (req.state()) {
            BigDecimal money = team.get("money").getAsBigDecimal();
            if (money.compareTo(amount) < 0) {
                return Reply.fail(400, "团队余额不足");
            }
            team.addProperty("money", money.subtract(amount));
        }
        System.out.println("Team " + team.get("id") + " pays " + amount + " to Alipay account " + account);
        return Reply.ok(null);
    }

    /** TeamBriefDto: the team, its captain, member count and finished orders (all, this month). */
    static Reply brief(Req req) {
        State state = req.state();
        JsonObject team = teamById(state, req.param("teamId"));
        long teamId = team.get("id").getAsLong();
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        int all = 0;
        int inMonth = 0;
        for (String table : new String[]{"takerOrders", "legworks"}) {
            for (JsonObject o : state.table(table)) {
                if (is(o, "isTeam", 1) && is(o, "takerId", teamId) && is(o, "state", 3)) {
                    all++;
                    if (o.has("createTime") && o.get("createTime").getAsLong() >= month.getTimeInMillis()) {
                        inMonth++;
                    }
                }
            }
        }
        JsonObject dto = new JsonObject();
        dto.add("team", teamJson(team));
        dto.add("captain", state.customerJson(state.byId("customers", team.get("captainId").getAsLong())));
        dto.addProperty("memberNum", team.getAsJsonArray("memberIds").size());
        dto.addProperty("orderAll", all);
        dto.addProperty("orderMonth", inMonth);
        return Reply.ok(dto);
    }

    /** The captain edits the team: NewTeamVo, where a missing name or brief, an empty logo and a 0 price keep the old value. */
    static Reply update(Req req) {
        JsonObject me = req.signedIn();
        JsonObject vo = JsonParser.parseString(req.param("teamVoS")).getAsJsonObject();
        JsonObject team = teamById(req.state(), vo.get("teamId").getAsString());
        if (!isCaptain(team, me)) {
            return Reply.fail(403, "只有队长才能编辑团队");
        }
        synchronized (req.state()) {
            if (vo.has("name") && !vo.get("name").getAsString().trim().isEmpty()) {
                team.addProperty("name", vo.get("name").getAsString().trim());
            }
            if (vo.has("brief") && !vo.get("brief").getAsString().isEmpty()) {
                team.addProperty("brief", vo.get("brief").getAsString());
            }
            if (vo.has("logoUrl") && !vo.get("logoUrl").getAsString().isEmpty()) {
                team.addProperty("logoUrl", vo.get("logoUrl").getAsString());
            }
            for (String price : new String[]{"legPrice", "foodPrice"}) {
                if (vo.has(price) && vo.get(price).getAsBigDecimal().signum() > 0) {
                    team.addProperty(price, vo.get(price).getAsBigDecimal());
                }
            }
        }
        return Reply.ok(null);
    }

    /** Teams of the university whose name contains the given text, a page at a time. */
    static Reply like(Req req) {
        String university = req.param("university");
        String name = req.param("name") == null ? "" : req.param("name").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject team : req.state().table("teams")) {
            if ((university == null || university.isEmpty() || university.equals(text(team, "university")))
                    && text(team, "name").contains(name)) {
                found.add(teamJson(team));
            }
        }
        return Reply.ok(page(found, req.intParam("page", 1), req.intParam("rows", 15)));
    }

    // ---- members

    static Reply addMember(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamById(req.state(), req.param("teamid"));
        if (!isCaptain(team, me)) {
            return Reply.fail(403, "只有队长才能添加成员");
        }
        JsonObject member = req.state().find("customers", "phone", req.param("phone"));
        if (member == null) {
            return Reply.fail(404, "该手机号还没有注册");
        }
        synchronized (req.state()) {
            if (teamOf(req.state(), member.get("id").getAsLong()) != null) {
                return Reply.fail(400, "该用户已经加入了团队");
            }
            team.getAsJsonArray("memberIds").add(member.get("id").getAsLong());
        }
        return Reply.ok(null);
    }

    static Reply deleteMember(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamById(req.state(), req.param("teamid"));
        if (!isCaptain(team, me)) {
            return Reply.fail(403, "只有队长才能删除成员");
        }
        long memberId = Long.parseLong(req.param("customerid"));
        if (memberId == team.get("captainId").getAsLong()) {
            return Reply.fail(400, "队长不能删除");
        }
        synchronized (req.state()) {
            JsonArray members = team.getAsJsonArray("memberIds");
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getAsLong() == memberId) {
                    members.remove(i);
                    return Reply.ok(null);
                }
            }
        }
        return Reply.fail(404, "该用户不是团队成员");
    }

    /** The team's messages, newest first. */
    static Reply messages(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamById(req.state(), req.param("teamId"));
        if (!isMember(team, me)) {
            return Reply.fail(403, "您不是该团队的成员");
        }
        List<JsonObject> rows = newestFirst(req.state().findAll("teamMessages", "teamId", text(team, "id")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : page(rows, req.intParam("page", 1), req.intParam("rows", 15))) {
            JsonObject message = new JsonObject();
            message.add("message", row.get("message"));
            message.add("createTime", row.get("createTime"));
            list.add(message);
        }
        return Reply.ok(list);
    }

    // ---- team reviews (table teamEvaluations; a reply is the row's teamReply {content, createTime})

    /** The team's own view of its reviews, optionally of one star level. */
    static Reply search(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamById(req.state(), req.param("teamid"));
        if (!isMember(team, me)) {
            return Reply.fail(403, "您不是该团队的成员");
        }
        String level = req.param("level");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : req.state().findAll("teamEvaluations", "teamId", text(team, "id"))) {
            if (level == null || level.equals(text(row, "level"))) {
                rows.add(row);
            }
        }
        return Reply.ok(reviewsByCustomers(req.state(), team, page(newestFirst(rows), req.intParam("page", 1), req.intParam("rows", 20))));
    }

    /** A team's reviews as anyone sees them on its profile. */
    static Reply evaluates(Req req) {
        JsonObject team = teamById(req.state(), req.param("teamid"));
        List<JsonObject> rows = newestFirst(req.state().findAll("teamEvaluations", "teamId", text(team, "id")));
        return Reply.ok(reviewsByCustomers(req.state(), team, page(rows, req.intParam("page", 1), req.intParam("rows", 20))));
    }

    /** A member of the team answers a review once. */
    static Reply reply(Req req) {
        JsonObject me = req.signedIn();
        JsonObject team = teamById(req.state(), req.param("teamId"));
        if (!isMember(team, me)) {
            return Reply.fail(403, "您不是该团队的成员");
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail(400, "回复内容不能为空");
        }
        JsonObject review = req.state().find("teamEvaluations", "id", req.param("evaluateId"));
        if (review == null || !text(review, "teamId").equals(text(team, "id"))) {
            return Reply.fail(404, "评价不存在");
        }
        synchronized (req.state()) {
            if (review.has("teamReply") && !review.get("teamReply").isJsonNull()) {
                return Reply.fail(400, "该评价已经回复过了");
            }
            JsonObject teamReply = new JsonObject();
            teamReply.addProperty("content", content);
            teamReply.addProperty("createTime", System.currentTimeMillis());
            review.add("teamReply", teamReply);
        }
        return Reply.ok(null);
    }

    /** The session user's reviews of teams, each with the team. */
    static Reply customerEvaluates(Req req) {
        JsonObject me = req.signedIn();
        State state = req.state();
        List<JsonObject> rows = newestFirst(state.findAll("teamEvaluations", "customerId", text(me, "id")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : page(rows, req.intParam("page", 1), req.intParam("rows", 20))) {
            JsonObject team = state.find("teams", "id", text(row, "teamId"));
            JsonObject dto = review(row);
            dto.add("name", team == null ? null : team.get("name"));
            dto.add("logoUrl", team == null ? null : team.get("logoUrl"));
            dto.add("team", team == null ? null : teamJson(team));
            list.add(dto);
        }
        return Reply.ok(list);
    }

    /** TeamEvaluateDtos whose name and logo are the reviewing customer's. */
    private static List<JsonObject> reviewsByCustomers(State state, JsonObject team, List<JsonObject> rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject customer = row.has("customerId") ? state.byId("customers", row.get("customerId").getAsLong()) : null;
            JsonObject dto = review(row);
            dto.add("name", customer == null ? null : customer.get("username"));
            dto.add("logoUrl", customer == null ? null : customer.get("logoUrl"));
            dto.add("team", teamJson(team));
            list.add(dto);
        }
        return list;
    }

    /** A TeamEvaluateDto's teamEvaluate and teamReply from one teamEvaluations row. */
    private static JsonObject review(JsonObject row) {
        JsonObject evaluate = new JsonObject();
        for (String field : new String[]{"id", "content", "anonymous", "level", "createTime"}) {
            evaluate.add(field, row.get(field));
        }
        JsonObject dto = new JsonObject();
        dto.add("teamEvaluate", evaluate);
        dto.add("teamReply", row.get("teamReply"));
        return dto;
    }

    // ---- helpers

    /** The Team as the app receives it: the row without its member list. */
    static JsonObject teamJson(JsonObject team) {
        JsonObject copy = team.deepCopy();
        copy.remove("memberIds");
        return copy;
    }

    /** The team with this id; with none, the handler is refused with 404 团队不存在. */
    static JsonObject teamById(State state, String id) {
        JsonObject team = state.find("teams", "id", id);
        if (team == null) {
            throw new Reply.Refusal(404, "团队不存在");
        }
        return team;
    }

    /** The team whose members include the customer, or null. */
    static JsonObject teamOf(State state, long customerId) {
        for (JsonObject team : state.table("teams")) {
            for (JsonElement id : team.getAsJsonArray("memberIds")) {
                if (id.getAsLong() == customerId) {
                    return team;
                }
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject team, JsonObject customer) {
        for (JsonElement id : team.getAsJsonArray("memberIds")) {
            if (id.getAsLong() == customer.get("id").getAsLong()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCaptain(JsonObject team, JsonObject customer) {
        return team.get("captainId").getAsLong() == customer.get("id").getAsLong();
    }

    private static boolean is(JsonObject row, String field, long value) {
        JsonElement v = row.get(field);
        return v != null && !v.isJsonNull() && v.getAsLong() == value;
    }

    private static String text(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparingLong((JsonObject row) -> row.has("createTime") ? row.get("createTime").getAsLong() : 0L).reversed());
        return sorted;
    }

    /** Page page (from 1) of rows rows each. */
    private static List<JsonObject> page(List<JsonObject> all, int page, int rows) {
        int from = Math.max(0, (page - 1) * rows);
        return from >= all.size() ? new ArrayList<JsonObject>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }
}
