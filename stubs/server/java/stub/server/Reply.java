// Stand-in for the backend's answer: the JSON envelope {"status","msg","data"} (HTTP 200), or raw bytes.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int httpCode;
    final String contentType;
    final byte[] body;

    private Reply(int httpCode, String contentType, byte[] body) {
        this.httpCode = httpCode;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(Object data) {
        return envelope(200, "OK", data);
    }

    public static Reply fail(int status, String msg) {
        return envelope(status, msg, null);
    }

    public static Reply envelope(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", GSON.toJsonTree(data));
        return raw(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(int httpCode, String contentType, byte[] body) {
        return new Reply(httpCode, contentType, body);
    }

    /** Thrown by a handler's shared checks (such as Req.signedIn) to answer with this failure at once. */
    static final class Refusal extends RuntimeException {
        final Reply reply;

        Refusal(int status, String msg) {
            super(msg, null, false, false);
            reply = fail(status, msg);
        }
    }
}
