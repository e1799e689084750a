// Stand-in for the backend's start, login and account endpoints, and for the SMS gateway (codes go to the log).
package stub.server;

import com.google.gson.JsonObject;

import java.util.UUID;

public final class AccountApi {

    private AccountApi() {
    }

    static void register(Router r) {
        r.get("/app/boot", AccountApi::boot);
        r.post("/customer/login", AccountApi::login);
        r.get("/customer/info", AccountApi::info);
        r.get("/customer/logout", AccountApi::logout);
        r.post("/sms/phone", AccountApi::sms);
        r.post("/customer/quicklogin", AccountApi::quickLogin);
        r.get("/customer/verify", AccountApi::verify);
        r.post("/customer/register", AccountApi::register);
        r.post("/customer/reset", AccountApi::reset);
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

    /** Logs in with the last SMS code sent to the phone instead of the password. */
    static Reply quickLogin(Req req) {
        JsonObject c = req.state().find("customers", "phone", req.param("phone"));
        if (c == null) {
            return Reply.fail(400, "该手机号尚未注册");
        }
        if (!codeMatches(req)) {
            return Reply.fail(400, "验证码错误");
        }
        req.session(c);
        if ("1".equals(req.param("rememberMe"))) {
            req.rememberMe(c);
        }
        return Reply.ok(req.state().customerJson(c));
    }

    static Reply verify(Req req) {
        return codeMatches(req) ? Reply.ok(null) : Reply.fail(400, "验证码错误");
    }

    /** A new customer, checked by the SMS code sent to the phone. */
    static Reply register(Req req) {
        String phone = req.param("phone");
        if (!codeMatches(req)) {
            return Reply.fail(400, "验证码错误");
        }
        if (req.state().find("customers", "phone", phone) != null) {
            return Reply.fail(400, "该手机号已注册");
        }
        JsonObject c = new JsonObject();
        c.addProperty("phone", phone);
        c.addProperty("password", req.param("password"));
        c.addProperty("username", phone);
        c.addProperty("school", req.param("university"));
        c.addProperty("code", req.param("schoolnum"));
        c.addProperty("logoUrl", "#");
        c.addProperty("money", 0);
        c.addProperty("salt", UUID.randomUUID().toString().substring(0, 8));
        req.state().insert("customers", c);
        return Reply.ok(null);
    }

    /** Sets a new password; 401 when the SMS code is wrong. */
    static Reply reset(Req req) {
        JsonObject c = req.state().find("customers", "phone", req.param("phone"));
        if (c == null) {
            return Reply.fail(400, "该手机号尚未注册");
        }
        if (!codeMatches(req)) {
            return Reply.fail(401, "验证码错误");
        }
        c.addProperty("password", req.param("password"));
        return Reply.ok(null);
    }

    /** Whether verify is the last code sent to phone. */
    private static boolean codeMatches(Req req) {
        String code = req.state().lastCode(req.param("phone"));
        return code != null && code.equals(req.param("verify"));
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
