/*
 * Stand-in for the SDK's game server (service, orders and CDN hosts) and the payment gateway,
 * which cannot be had here. It listens on 127.0.0.1:80; stubs/hosts points the SDK's host names at
 * this machine. It keeps accounts, tickets and orders in memory and answers from each request's
 * own values, in ResponseTO's JSON form. Paths under /api/ go to the gateway's side
 * (GatewayHandler).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    private static HttpServer server;

    /** Every request seen, as "path?query-or-body", newest last. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Headers of the last request to each path. */
    public static final Map<String, Map<String, List<String>>> headers =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, List<String>>>());

    private StandInServer() {
    }

    /** Starts the server once per process; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            headers.put(path, new LinkedHashMap<String, List<String>>(ex.getRequestHeaders()));
            if (path.startsWith("/api/")) {
                GatewayHandler.handle(ex);
            } else {
                SdkHandler.handle(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e));
        }
    }

    /** The request's query and, for a form or JSON post, its body, decoded; also recorded in requests. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        parse(query, map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, map);
        } else if (type.startsWith("application/json")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    map.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        requests.add(ex.getRequestURI().getPath() + "?" + (query == null ? "" : query)
                + (body.isEmpty() ? "" : "&" + body));
        return map;
    }

    private static void parse(String s, Map<String, String> map) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Whether a request to the path ending in suffix was seen; the last one's record, or null. */
    public static String last(String suffix) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                String r = requests.get(i);
                if (r.substring(0, r.indexOf('?')).endsWith(suffix)) {
                    return r;
                }
            }
        }
        return null;
    }

    static JSONObject ok(Object businessResult) {
        return new JSONObject(map("success", true, "businessResult", businessResult));
    }

    static JSONObject fail(String msg) {
        return new JSONObject(map("success", false, "errorCode", new JSONObject(map("code", 1, "msg", msg))));
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
