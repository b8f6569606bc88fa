// Stand-in for the loyalty API server, which can't be had here: it keeps punch cards by section id in memory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class LoyaltyApiStub {

    /**
     * Cards by section id. Each card map must be mutable, because a punch writes the new count
     * into it.
     */
    public final Map<String, Map<String, Object>> cards = new HashMap<>();
    public final String url;

    public LoyaltyApiStub() throws IOException {
        // Port 0 lets the system choose a free port, which url then records.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // For example, "POST/sections/7/punchcard/punch" splits into POST, sections, 7, punchcard
        // and punch, so path[2] is the section id "7".
        String request = exchange.getRequestMethod() + exchange.getRequestURI().getPath();
        String[] path = request.split("/");
        String id = path.length > 2 ? path[2] : "";
        Map<String, Object> card = cards.get(id);
        if (card != null && request.equals("POST/sections/" + id + "/punchcard/punch")) {
            card.put("punches", (Integer) card.get("punches") + 1);
            // Only the response copy drops the reward; the stored card keeps it for later
            // requests.
            card = new HashMap<>(card);
            card.remove("reward");
        } else if (!request.equals("GET/sections/" + id + "/punchcard")) {
            card = null;
        }
        // A null card means an unknown id or an unsupported method or path, which gives a 404 with
        // an empty body. A length of 0 makes the server send the body chunked.
        exchange.sendResponseHeaders(card == null ? 404 : 200, 0);
        exchange.getResponseBody().write(card == null ? new byte[0] : new JSONObject(card).toString().getBytes());
        exchange.close();
    }
}
