// Stand-in for the backend's shared lists: universities, student-number lengths and a team's members.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class DictionaryApi {

    private DictionaryApi() {
    }

    static void register(Router r) {
        r.get("/app/universities", DictionaryApi::universities);
        r.get("/app/codenum", DictionaryApi::codeNums);
        r.get("/team/members", DictionaryApi::teamMembers);
    }

    /** One Dictionary row {dicValue}. */
    static JsonObject dictionary(String value) {
        JsonObject row = new JsonObject();
        row.addProperty("dicValue", value);
        return row;
    }

    static Reply universities(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject u : req.state().table("universities")) {
            list.add(dictionary(u.get("dicValue").getAsString()));
        }
        return Reply.ok(list);
    }

    /** The allowed student-number lengths of a university. */
    static Reply codeNums(Req req) {
        JsonObject u = req.state().find("universities", "dicValue", req.param("university"));
        if (u == null) {
            return Reply.fail(404, "没有这所学校");
        }
        JsonArray list = new JsonArray();
        for (JsonElement n : u.getAsJsonArray("codeNums")) {
            list.add(dictionary(n.getAsString()));
        }
        return Reply.ok(list);
    }

    static Reply teamMembers(Req req) {
        req.signedIn();
        JsonObject team = TeamApi.teamById(req.state(), req.param("teamid"));
        JsonArray members = new JsonArray();
        for (JsonElement id : team.getAsJsonArray("memberIds")) {
            members.add(req.state().customerJson(req.state().byId("customers", id.getAsLong())));
        }
        return Reply.ok(members);
    }
}
