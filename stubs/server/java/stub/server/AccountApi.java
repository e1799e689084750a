// Stand-in for the backend's start, login and account endpoints, and for the SMS gateway (codes go to the log).
package stub.server;

import com.google.gson.JsonObject;

public final class AccountApi {

    private AccountApi() {
    }

    static void register(Router r) {
        r.get("/app/boot", AccountApi::boot);
        r.post("/customer/login", AccountApi::login);
        r.get("/customer/info", AccountApi::info);
        r.get("/customer/logout", AccountApi::logout);
        r.post("/sms/phone", AccountApi::sms);
    }

    /** The splash image URL for the user type ("" shows none). */
    static Reply boot(Req req) {
        JsonObject boot = req.state().find("boots", "userType", req.param("userType"));
        return Reply.ok(boot == null ? "" : boot.get("imageUrl").getAsString());
    }

    static Reply login(Req req) {
        JsonObject c = req.state().find("customers", "phone", req.param("phone"));
        if (c == null || !c.get("password").getAsString().equals(req.param("password"))) {
            return Reply.fail(400, "手机号或密码错误");
        }
        req.session(c);
        if ("1".equals(req.param("rememberMe"))) {
            req.rememberMe(c);
        }
        return Reply.ok(req.state().customerJson(c));
    }

    static Reply info(Req req) {
        JsonObject c = req.customer();
        if (c == null) {
            return Reply.fail(401, "登录已过期，请重新登录");
        }
        req.session(c);
        return Reply.ok(req.state().customerJson(c));
    }

    /** Ends the session; the rememberMe token stays valid (the next start logs in with it). */
    static Reply logout(Req req) {
        String session = req.sessionId();
        if (session != null) {
            req.state().endSession(session);
            req.setCookie(Req.SESSION + "=; Path=/; Max-Age=0");
        }
        return Reply.ok(null);
    }

    static Reply sms(Req req) {
        String phone = req.param("to");
        System.out.println("SMS to " + phone + ": " + req.state().newSmsCode(phone));
        return Reply.ok(null);
    }
}
