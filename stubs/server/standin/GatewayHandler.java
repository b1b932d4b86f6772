/*
 * Stand-in for the payment gateway (Brivetor's API at http://api.brivetor.example/api/), which
 * cannot be had here. StandInServer hands it every path under /api/. It keeps transactions in
 * memory and answers from each request's own values, in the gateway's JSON form
 * {"code":0,"message":"ok","data":{...}} (code 0 = success; 1 = bad api key or signature,
 * 2 = unknown transaction, 404 = unknown path), gzip-compressed when the request accepts gzip.
 *
 *   payment/create    api_key, amount, currency, pm_id, description, track_id, payer_email,
 *                     payer_ref, payer_name, live_mode, api_sig = sha256(api_key|amount|currency|
 *                     pm_id|track_id|secret) -> transaction_id, track_id, pm_id, app_name, todo:
 *                     ["fillform"] with form (pm ids ending in "_br") or ["redirect"] with
 *                     redirect_url
 *   payment/submit    transaction_id and the form's fields -> recorded; transaction_id, track_id
 *   payment/getDetail api_key, transaction_id, track_id, sub_track_id, live_mode, api_sig =
 *                     sha256(api_key|transaction_id|track_id|sub_track_id|secret) ->
 *                     transaction_id, track_id, state (0 pending, 1 paid, 3 failed), state_str,
 *                     description
 *   page/<id>         the redirect page (HTML)
 *
 * A payment stays pending until a test calls setPaid or setFailed with its track id.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class GatewayHandler {

    /** The merchant's credentials; the SDK side hands them out as an order's extInfo "API_KEY;SECRET_KEY". */
    public static final String API_KEY = "pk_standin_4f2a9c";
    public static final String SECRET_KEY = "sk_standin_7d1e3b";

    private static final String APP_NAME = "Idle Game";
    private static final String BASE_URL = "http://api.brivetor.example/api/";

    private static final Map<String, Transaction> transactions =
            Collections.synchronizedMap(new HashMap<String, Transaction>());
    /** Payment states set by tests, by track id; absent = 0, pending. */
    private static final Map<String, Integer> states =
            Collections.synchronizedMap(new HashMap<String, Integer>());
    private static final AtomicInteger lastId = new AtomicInteger(100000);

    private static final class Transaction {
        final String id;
        final String trackId;
        final Map<String, String> fields = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        Transaction(String id, String trackId) {
            this.id = id;
            this.trackId = trackId;
        }
    }

    private GatewayHandler() {
    }

    /** Test hook: the payments of this track id (order id) read as paid from now on. */
    public static void setPaid(String trackId) {
        states.put(trackId, 1);
    }

    /** Test hook: the payments of this track id (order id) read as failed from now on. */
    public static void setFailed(String trackId) {
        states.put(trackId, 3);
    }

    /** Test hook: the fields last submitted for the transaction, or null for an unknown one. */
    public static Map<String, String> submittedFields(String transactionId) {
        Transaction t = transactions.get(transactionId);
        return t == null ? null : new LinkedHashMap<String, String>(t.fields);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(ex);
        if (path.startsWith("/api/page/")) {
            page(ex, path.substring("/api/page/".length()));
            return;
        }
        Map<String, Object> answer;
        int status = 200;
        if (path.equals("/api/payment/create")) {
            answer = create(p);
        } else if (path.equals("/api/payment/submit")) {
            answer = submit(p);
        } else if (path.equals("/api/payment/getDetail")) {
            answer = getDetail(p);
        } else {
            status = 404;
            answer = error(404, "Unknown method " + path);
        }
        reply(ex, status, new JSONObject(answer).toString(), "application/json; charset=utf-8");
    }

    private static Map<String, Object> create(Map<String, String> p) {
        String apiKey = p.get("api_key");
        String trackId = p.get("track_id");
        String pmId = p.get("pm_id");
        if (!API_KEY.equals(apiKey)) {
            return error(1, "Unknown api key");
        }
        String sig = sign(apiKey, p.get("amount"), p.get("currency"), pmId, trackId, SECRET_KEY);
        if (!sig.equals(p.get("api_sig"))) {
            return error(1, "Invalid signature");
        }
        Transaction t = new Transaction("T" + lastId.incrementAndGet(), trackId);
        transactions.put(t.id, t);
        Map<String, Object> data = StandInServer.map("transaction_id", t.id, "track_id", trackId,
                "pm_id", pmId, "app_name", APP_NAME);
        if (pmId != null && pmId.endsWith("_br")) {
            data.put("todo", Arrays.asList("fillform"));
            data.put("form", Arrays.asList(
                    StandInServer.map("type", 1, "key", "full_name", "label", "Full name",
                            "pattern", "[A-Za-z ]{3,}", "error", "Enter your full name"),
                    StandInServer.map("type", 4, "key", "cpf", "label", "CPF",
                            "mask", "###.###.###-##", "error", "Enter a valid CPF"),
                    StandInServer.map("type", 5, "key", "birth_date", "label", "Date of birth",
                            "pattern", "\\d{4}-\\d{2}-\\d{2}", "error", "Choose your date of birth"),
                    StandInServer.map("type", 3, "key", "bank", "label", "Bank",
                            "options", Arrays.asList("Banco do Brasil", "Bradesco", "Caixa"),
                            "error", "Choose your bank"),
                    StandInServer.map("type", 2, "key", "remember", "label", "Remember my details")));
        } else {
            data.put("todo", Arrays.asList("redirect"));
            data.put("redirect_url", BASE_URL + "page/" + t.id);
        }
        return ok(data);
    }

    private static Map<String, Object> submit(Map<String, String> p) {
        Transaction t = transactions.get(p.get("transaction_id"));
        if (t == null) {
            return error(2, "Unknown transaction");
        }
        Map<String, String> fields = new LinkedHashMap<String, String>(p);
        fields.remove("transaction_id");
        t.fields.clear();
        t.fields.putAll(fields);
        return ok(StandInServer.map("transaction_id", t.id, "track_id", t.trackId));
    }

    private static Map<String, Object> getDetail(Map<String, String> p) {
        String apiKey = p.get("api_key");
        if (!API_KEY.equals(apiKey)) {
            return error(1, "Unknown api key");
        }
        String sig = sign(apiKey, p.get("transaction_id"), p.get("track_id"), p.get("sub_track_id"),
                SECRET_KEY);
        if (!sig.equals(p.get("api_sig"))) {
            return error(1, "Invalid signature");
        }
        Transaction t = transactions.get(p.get("transaction_id"));
        if (t == null) {
            return error(2, "Unknown transaction");
        }
        Integer s = states.get(t.trackId);
        int state = s == null ? 0 : s;
        String stateStr = state == 1 ? "paid" : state == 3 ? "failed" : "pending";
        String description = state == 1 ? "The payment was received."
                : state == 3 ? "The payment was declined." : "The payment is pending.";
        return ok(StandInServer.map("transaction_id", t.id, "track_id", t.trackId, "state", state,
                "state_str", stateStr, "description", description));
    }

    private static void page(HttpExchange ex, String id) throws IOException {
        Transaction t = transactions.get(id);
        if (t == null) {
            reply(ex, 404, "<html><body>Unknown transaction</body></html>", "text/html; charset=utf-8");
            return;
        }
        reply(ex, 200, "<html><head><title>Pay " + t.id + "</title></head><body>"
                + "<p>Payment " + t.id + " for order " + t.trackId + "</p>"
                + "<button onclick=\"BrivetorSDK.onReturn('" + t.id + "')\">Done</button>"
                + "</body></html>", "text/html; charset=utf-8");
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        return StandInServer.map("code", 0, "message", "ok", "data", data);
    }

    private static Map<String, Object> error(int code, String message) {
        return StandInServer.map("code", code, "message", message);
    }

    /** Gzip-compressed when the request accepts gzip. */
    private static void reply(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(bytes);
            gz.close();
            bytes = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        StandInServer.send(ex, status, bytes, type);
    }

    /** Lower-case hex SHA-256 of the parts joined by "|", a missing part as "". */
    private static String sign(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                joined.append('|');
            }
            joined.append(parts[i] == null ? "" : parts[i]);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
