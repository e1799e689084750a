// Stand-in for the backend's database, session store, SMS gateway log and OSS bucket: all state in memory.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Long> rememberMe = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Every array of the seed object becomes a table of rows (other members, like "_comment", are skipped). */
    public State(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
            tables.put(e.getKey(), rows);
        }
    }

    /** Reads seed.json from the class path (the folder stubs/server). */
    public static State fromSeed() {
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tables

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** Rows whose field, read as a string, equals value. */
    public synchronized List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && !v.isJsonArray() && !v.isJsonObject() && v.getAsString().equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized JsonObject find(String table, String field, String value) {
        List<JsonObject> found = findAll(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized JsonObject byId(String table, long id) {
        return find(table, "id", String.valueOf(id));
    }

    /** Adds the row with the next free id and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        long max = 0;
        for (JsonObject r : table(table)) {
            max = Math.max(max, r.get("id").getAsLong());
        }
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    // ---- customers and their login state

    /** The Customer as the app receives it: the row without its password. */
    public synchronized JsonObject customerJson(JsonObject customer) {
        JsonObject copy = customer.deepCopy();
        copy.remove("password");
        return copy;
    }

    public synchronized String newSession(long customerId) {
        String id = token();
        sessions.put(id, customerId);
        return id;
    }

    public synchronized Long sessionCustomer(String sessionId) {
        return sessions.get(sessionId);
    }

    public synchronized void endSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public synchronized String newRememberMe(long customerId) {
        String t = token();
        rememberMe.put(t, customerId);
        return t;
    }

    public synchronized Long rememberedCustomer(String token) {
        return rememberMe.get(token);
    }

    // ---- SMS gateway

    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last code sent to phone, or null. */
    public synchronized String lastCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- OSS bucket

    public synchronized void putObject(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    public synchronized byte[] getObject(String key) {
        return objects.get(key);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
