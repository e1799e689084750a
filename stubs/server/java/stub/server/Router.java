// Stand-in for the backend's request mapping: a table of method + path patterns ("/store/info/{id}").
package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Router {

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String pattern, Handler handler) {
        routes.add(new Route("GET", pattern, handler));
    }

    public void post(String pattern, Handler handler) {
        routes.add(new Route("POST", pattern, handler));
    }

    /** The handler for method and path, with the {name} parts of its pattern put into vars; null if none. */
    public Handler find(String method, String path, Map<String, String> vars) {
        String[] parts = path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != parts.length) {
                continue;
            }
            Map<String, String> found = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                String p = r.parts[i];
                if (p.startsWith("{") && p.endsWith("}")) {
                    found.put(p.substring(1, p.length() - 1), parts[i]);
                } else {
                    match = p.equals(parts[i]);
                }
            }
            if (match) {
                vars.putAll(found);
                return r.handler;
            }
        }
        return null;
    }
}
