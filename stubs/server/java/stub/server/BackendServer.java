// Stand-in for the app's backend (and for Aliyun OSS): a loopback HTTP server over the in-memory State.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final State state = State.fromSeed();
    private final Router router = new Router();

    private BackendServer(int port) throws IOException {
        AccountApi.register(router);
        PayApi.register(router);
        DictionaryApi.register(router);
        WalletApi.register(router);
        TakerOrderApi.register(router);
        TeamApi.register(router);
        LegWorkApi.register(router);
        ProfileApi.register(router);
        OrderApi.register(router);
        HomeApi.register(router);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        // "PUT //key" (as the OSS SDK sends it) parses as authority "key": put it back into the path
        String path = uri.getScheme() == null && uri.getAuthority() != null
                ? "//" + uri.getAuthority() + uri.getPath() : uri.getPath();
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("PUT")) {
                reply = ossPut(ex, path, body);
            } else if (method.equals("GET") && path.startsWith("/oss/")) {
                byte[] bytes = state.getObject(path.substring("/oss/".length()));
                // A missing key gives a plain-text NoSuchKey body here, while OSS answers 404 with
                // an XML error document.
                reply = bytes == null ? Reply.raw(404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8))
                        : Reply.raw(200, "application/octet-stream", bytes);
            } else {
                Map<String, String> vars = new HashMap<>();
                Router.Handler handler = router.find(method, path, vars);
                if (handler == null) {
                    System.out.println("Backend stand-in: no endpoint " + method + " " + path);
                    reply = Reply.raw(404, "text/plain", ("no endpoint " + method + " " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    reply = handler.handle(new Req(ex, state, vars, body));
                }
            }
        } catch (Reply.Refusal refusal) {
            reply = refusal.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.httpCode, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** OSS PutObject: the path without its leading slashes is the key (the bucket in Host is ignored). */
    private Reply ossPut(HttpExchange ex, String path, byte[] body) throws Exception {
        // The Authorization header is not checked here, whereas OSS answers 403 to a request whose
        // signature does not match.
        String key = path.replaceFirst("^/+", "");
        state.putObject(key, body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02X", b));
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        return Reply.raw(200, "text/plain", new byte[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
