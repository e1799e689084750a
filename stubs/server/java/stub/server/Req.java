// Stand-in for the backend's request context: parameters, path variables, cookies and the current customer.
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Req {

    public static final String SESSION = "SESSION";
    public static final String REMEMBER_ME = "rememberMe";
    private static final int MAX_AGE = 2592000;

    private final HttpExchange exchange;
    private final State state;
    private final Map<String, String> vars;
    private final Map<String, String> params = new HashMap<>();

    Req(HttpExchange exchange, State state, Map<String, String> vars, byte[] body) {
        this.exchange = exchange;
        this.state = state;
        this.vars = vars;
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(name, value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public State state() {
        return state;
    }

    /** A form or query parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** Every form and query parameter. */
    public Map<String, String> params() {
        return params;
    }

    public int intParam(String name, int fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    /** The {name} part of the route's path. */
    public String var(String name) {
        return vars.get(name);
    }

    /** Every value of the named cookie (unquoted), over all Cookie header lines. */
    public List<String> cookies(String name) {
        List<String> values = new ArrayList<>();
        List<String> lines = exchange.getRequestHeaders().get("Cookie");
        if (lines != null) {
            for (String line : lines) {
                for (String c : line.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                        values.add(c.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            }
        }
        return values;
    }

    public void setCookie(String cookie) {
        exchange.getResponseHeaders().add("Set-Cookie", cookie);
    }

    /** The session id the request carries that is still open, or null. */
    public String sessionId() {
        for (String id : cookies(SESSION)) {
            if (state.sessionCustomer(id) != null) {
                return id;
            }
        }
        return null;
    }

    /** The customer of the open session, else of a valid rememberMe cookie; null if neither. */
    public JsonObject customer() {
        String session = sessionId();
        Long id = session == null ? null : state.sessionCustomer(session);
        List<String> tokens = cookies(REMEMBER_ME);
        for (int i = 0; id == null && i < tokens.size(); i++) {
            id = state.rememberedCustomer(tokens.get(i));
        }
        return id == null ? null : state.byId("customers", id);
    }

    /** The signed-in customer, as customer() finds it; with none, the handler is refused with 401 请先登录. */
    public JsonObject signedIn() {
        JsonObject customer = customer();
        if (customer == null) {
            throw new Reply.Refusal(401, "请先登录");
        }
        return customer;
    }

    /** Makes sure an open session of this customer goes with the answer (a new SESSION cookie if needed). */
    public void session(JsonObject customer) {
        long id = customer.get("id").getAsLong();
        String current = sessionId();
        if (current == null || state.sessionCustomer(current) != id) {
            setCookie(SESSION + "=" + state.newSession(id) + "; Path=/");
        }
    }

    /** Remembers the customer for 30 days: the rememberMe cookie. */
    public void rememberMe(JsonObject customer) {
        String token = state.newRememberMe(customer.get("id").getAsLong());
        // Expires as well, so that java.net.HttpCookie keeps it a plain (version 0) cookie
        SimpleDateFormat expires = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        expires.setTimeZone(TimeZone.getTimeZone("GMT"));
        setCookie(REMEMBER_ME + "=" + token + "; Path=/; Max-Age=" + MAX_AGE
                + "; Expires=" + expires.format(new Date(System.currentTimeMillis() + MAX_AGE * 1000L)));
    }
}
