// Stand-in for the backend's profile, student authentication, feedback and FAQ endpoints.
package stub.server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class ProfileApi {

    /** Student states: under review, rejected (may resubmit), verified. */
    static final int REVIEW = 0;
    static final int REJECTED = 1;

    private ProfileApi() {
    }

    static void register(Router r) {
        r.post("/customer/info/name", req -> setInfo(req, "username", req.param("username")));
        r.post("/customer/info/logo", req -> setInfo(req, "logoUrl", req.param("logoUrl")));
        r.post("/customer/info/school", req -> setStudentInfo(req, "school", req.param("university")));
        r.post("/customer/info/code", req -> setStudentInfo(req, "code", req.param("code")));
        r.get("/student", ProfileApi::student);
        r.post("/student/commit", ProfileApi::commit);
        r.post("/student/update", ProfileApi::update);
        r.get("/app/aboutus", ProfileApi::aboutUs);
        r.get("/app/feedback", ProfileApi::feedback);
    }

    static Reply setInfo(Req req, String field, String value) {
        JsonObject c = req.signedIn();
        if (value == null || value.trim().isEmpty()) {
            return Reply.fail(400, "内容不能为空");
        }
        c.addProperty(field, value);
        return Reply.ok(null);
    }

    /** School and 学号 stay as they are while the student authentication is under review or verified. */
    static Reply setStudentInfo(Req req, String field, String value) {
        JsonObject s = req.customer() == null ? null : studentOf(req.state(), req.customer());
        if (s != null && s.get("state").getAsInt() != REJECTED) {
            return Reply.fail(400, "当前学生信息不可以再修改了哦亲");
        }
        return setInfo(req, field, value);
    }

    /** The customer's Student row, or null. */
    static JsonObject studentOf(State state, JsonObject customer) {
        return state.find("students", "customerId", customer.get("id").getAsString());
    }

    static Reply student(Req req) {
        JsonObject c = req.signedIn();
        return Reply.ok(studentOf(req.state(), c));
    }

    /** A first submission: the card photo is already in OSS under MD5(id + "studentfront"), as the app uploads it. */
    static Reply commit(Req req) throws Exception {
        JsonObject c = req.signedIn();
        if (studentOf(req.state(), c) != null) {
            return Reply.fail(400, "您已提交过学生认证");
        }
        JsonObject s = new JsonObject();
        s.addProperty("customerId", c.get("id").getAsLong());
        s.addProperty("university", req.param("university"));
        s.addProperty("code", req.param("code"));
        s.addProperty("state", REVIEW);
        String key = c.get("id").getAsString() + "studentfront";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        s.addProperty("stCardFront", String.format("%032x", new BigInteger(1, md5)));
        req.state().insert("students", s);
        return Reply.ok(null);
    }

    /** A resubmission after a rejection: the new photo replaced the old one under stCardFront. */
    static Reply update(Req req) {
        JsonObject c = req.signedIn();
        JsonObject s = studentOf(req.state(), c);
        if (s == null || s.get("state").getAsInt() != REJECTED) {
            return Reply.fail(400, "当前学生信息不可以再修改了哦亲");
        }
        s.addProperty("university", req.param("university"));
        s.addProperty("code", req.param("code"));
        s.addProperty("state", REVIEW);
        return Reply.ok(null);
    }

    /** The FAQ page of the user type, as raw HTML (not an envelope). */
    static Reply aboutUs(Req req) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (JsonObject faq : req.state().findAll("faqs", "userType", req.param("userType"))) {
            html.append("<h4>").append(faq.get("question").getAsString()).append("</h4><p>")
                    .append(faq.get("answer").getAsString()).append("</p>");
        }
        html.append("</body></html>");
        return Reply.raw(200, "text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply feedback(Req req) {
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail(400, "反馈内容不能为空");
        }
        JsonObject c = req.customer();
        JsonObject f = new JsonObject();
        f.addProperty("customerId", c == null ? null : c.get("id").getAsLong());
        f.addProperty("userType", req.param("userType"));
        f.addProperty("username", req.param("username"));
        f.addProperty("phone", req.param("phone"));
        f.addProperty("content", content);
        f.addProperty("createTime", System.currentTimeMillis());
        req.state().insert("feedbacks", f);
        return Reply.ok(null);
    }
}
