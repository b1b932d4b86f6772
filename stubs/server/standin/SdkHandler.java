/*
 * Stand-in for the SDK's game server: the service host (accounts, tickets, reports), the orders
 * host and the resource CDN. State is kept in memory; every answer is made from the request's
 * own values (a report answers with the values it was given, less the common parameters). Card
 * pay and MyCard's trade result answer unpaid unless a test's own call set that card or order paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkHandler {

    public static final String MOL_APPLICATION_CODE = "mol-app-idlea";
    public static final String MOL_SECRET_KEY = "mol-secret-idlea";

    private static final AtomicLong ids = new AtomicLong(1000);
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, Long> tickets = new ConcurrentHashMap<String, Long>();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    private static final Map<String, String> authCodes = new ConcurrentHashMap<String, String>();
    private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());
    /** The common parameters every SDK request carries (HttpUtil). */
    private static final Set<String> COMMON = new HashSet<String>(Arrays.asList("os", "gpkg", "gversion",
            "ua", "IMEI", "lang", "cty", "myid", "cpid", "prtchid", "sequnm"));

    /** The SDK resources sdkresources.html lists: each {id, name, file, version}; tests may change it. */
    public static final List<Object[]> resources = Collections.synchronizedList(new ArrayList<Object[]>());

    static {
        resources.add(new Object[] {1, "sdk_font", "sdk_font_v2.ttf", 2});
        resources.add(new Object[] {2, "sdk_logo", "sdk_logo_v1.png", 1});
    }

    private SdkHandler() {
    }

    /** What an order of the gateway's channel gets as extInfo; a test may set it to null (none). */
    public static String gatewayCredentials = GatewayHandler.API_KEY + ";" + GatewayHandler.SECRET_KEY;

    /** A test's own call: the card with this number, or the order with this id, is paid. */
    public static void setPaid(String cardNoOrOrderId) {
        paid.add(cardNoOrOrderId);
    }

    /** The orders made so far, by id, as the server keeps them. */
    public static JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = StandInServer.params(ex);
        if (path.startsWith("/game/yyysdk/")) {
            cdn(ex, path.substring("/game/yyysdk/".length()));
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ticket = String.valueOf(ex.getRequestHeaders().getFirst("ticket"));
        Long user = tickets.get(ticket);
        JSONObject answer;
        try {
            answer = answer(path, name, p, user, ticket);
        } catch (JSONException e) {
            answer = StandInServer.fail(String.valueOf(e));
        }
        if (answer == null) {
            StandInServer.send(ex, 404, StandInServer.fail("No such page: " + path).toString());
        } else {
            StandInServer.send(ex, 200, answer.toString());
        }
    }

    private static JSONObject answer(String path, String name, Map<String, String> p, Long user, String ticket)
            throws JSONException, IOException {
        if (path.contains("/thirduser/")) {
            String token = first(p, "token", "code", "sid", "SID", "tid", "mid", "dkId", "oppoid",
                    "wandoujia_uid");
            return login(name + ":" + token, null, null);
        }
        switch (name) {
        case "register.html":
            if (accounts.containsKey(p.get("account"))) {
                return StandInServer.fail("The account " + p.get("account") + " exists already");
            }
            if (!p.get("password").equals(p.get("repassword"))) {
                return StandInServer.fail("The passwords differ");
            }
            accounts.put(p.get("account"), new String[] {p.get("password"), String.valueOf(ids.incrementAndGet())});
            return login(p.get("account"), p.get("password"), "Registered");
        case "login.html":
        case "guestlogin.html":
            return login(p.get("account"), p.get("password"), null);
        case "guestregister.html": {
            String account = "guest" + ids.incrementAndGet();
            String password = UUID.randomUUID().toString().substring(0, 8);
            accounts.put(account, new String[] {password, String.valueOf(ids.incrementAndGet())});
            JSONObject answer = login(account, password, "Guest registered");
            answer.getJSONObject("businessResult").put("account", account).put("password", password);
            return answer;
        }
        case "bindingaccount.html": {
            String[] guest = accounts.get(p.get("accountold"));
            if (guest == null) {
                return StandInServer.fail("No guest account " + p.get("accountold"));
            }
            if (accounts.containsKey(p.get("account"))) {
                return StandInServer.fail("The account " + p.get("account") + " exists already");
            }
            accounts.remove(p.get("accountold"));
            accounts.put(p.get("account"), new String[] {p.get("password"), guest[1]});
            return login(p.get("account"), p.get("password"), "Bound");
        }
        case "logout.html":
            if (user == null) {
                return StandInServer.fail("Not logged in");
            }
            tickets.remove(ticket);
            return StandInServer.ok("Logged out").put("logoutRequest", true);
        case "heartbeat.html":
            return user == null ? StandInServer.fail("Not logged in").put("logoutRequest", true)
                    : StandInServer.ok("alive:" + user);
        case "logoutserver.html":
        case "loginserver.html":
        case "create_role.html":
        case "loc_info.html":
        case "launch.html":
        case "createchargelog.html":
        case "error_msg.html":
        case "dopay.html":
            return report(path, name, p);
        case "checkrepair.html":
            return StandInServer.ok(new JSONObject().put("repair", false));
        case "promptchannel.html":
            return StandInServer.ok(new JSONObject().put("spNO", "sp" + p.get("prtchid")));
        case "sdkresources.html":
        case "sdklibrarys.html": {
            JSONArray list = new JSONArray();
            synchronized (resources) {
                for (Object[] r : resources) {
                    list.put(new JSONObject().put("id", r[0]).put("name", r[1])
                            .put("filePath", "http://cdn.sdk-host.example/game/yyysdk/res/" + r[2]).put("version", r[3]));
                }
            }
            return StandInServer.ok(list);
        }
        case "create.html":
        case "createorder.html":
            if ("0".equals(p.get("serverid"))) {
                return StandInServer.fail("No game server 0");
            }
            return StandInServer.ok(createOrder(p, user));
        case "paywithplugin.html":
            return StandInServer.ok("partner=idlea&out_trade_no=" + createOrder(p, user).getString("orderId")
                    + "&total_fee=" + p.get("amount"));
        case "billingupdateandverify.html":
            return verify(p.get("signedData"), p.get("signature"));
        case "batchupdateandverify.html": {
            JSONArray in = new JSONArray(p.get("data"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject one = in.getJSONObject(i);
                out.put(verify(one.optString("signedData"), one.optString("signature")));
            }
            return StandInServer.ok(out);
        }
        case "confirm.html":
            return orders.containsKey(p.get("orderId")) ? StandInServer.ok("confirmed:" + p.get("txid"))
                    : StandInServer.fail("Unknown order " + p.get("orderId"));
        case "auth.html": {
            JSONObject order = orders.get(p.get("FacTradeSeq"));
            JSONObject result = new JSONObject();
            if (order == null || !"TWD".equals(p.get("Currency"))) {
                result.put("ReturnCode", "0").put("ReturnMsg", "Unknown order or currency");
            } else {
                String code = "AC" + UUID.randomUUID().toString().replace("-", "");
                authCodes.put(code, p.get("FacTradeSeq"));
                result.put("ReturnCode", "1").put("ReturnMsg", "OK").put("AuthCode", code);
            }
            return StandInServer.ok(result);
        }
        case "tradeResult.html":
            if (!orders.containsKey(p.get("orderId"))) {
                return StandInServer.fail("Unknown order " + p.get("orderId"));
            }
            return paid.contains(p.get("orderId")) ? StandInServer.ok(new JSONObject().put("orderId", p.get("orderId")))
                    : StandInServer.fail("The trade of " + p.get("orderId") + " is not paid");
        case "pmlist.html":
            return StandInServer.ok(new JSONArray().put(new JSONObject().put("pmId", "boleto_br").put("name", "Boleto"))
                    .put(new JSONObject().put("pmId", "visa").put("name", "Visa")));
        default:
            return null;
        }
    }

    /** Reports the server only takes note of; card pay (szf) answers whether the card was paid. */
    private static JSONObject report(String path, String name, Map<String, String> p) throws JSONException {
        if (path.endsWith("/szf/dopay.html")) {
            return paid.contains(p.get("cardno")) ? StandInServer.ok("Paid " + p.get("amount") + " with card " + p.get("cardno"))
                    : StandInServer.fail("The card " + p.get("cardno") + " was not accepted");
        }
        return StandInServer.ok(name + " recorded: " + own(p));
    }

    /** The request's own values, without the common parameters, as "k=v&..." sorted by name. */
    private static String own(Map<String, String> p) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!COMMON.contains(e.getKey())) {
                out.append(out.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return out.toString();
    }

    private static JSONObject login(String account, String password, String msg) throws JSONException {
        String[] stored = accounts.get(account);
        if (password == null && stored == null) {
            stored = new String[] {null, String.valueOf(ids.incrementAndGet())};
            accounts.put(account, stored);
        }
        if (stored == null || (password != null && !password.equals(stored[0]))) {
            return StandInServer.fail("Wrong account or password");
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, Long.valueOf(stored[1]));
        JSONObject result = new JSONObject().put("userId", Long.valueOf(stored[1]))
                .put("msg", msg == null ? "Logged in" : msg);
        return StandInServer.ok(result).put("ticket", ticket);
    }

    private static JSONObject createOrder(Map<String, String> p, Long user) throws JSONException {
        String orderId = "O" + ids.incrementAndGet();
        String channel = p.get("payChannel");
        String extInfo = p.get("extinfo");
        if ("61".equals(channel)) {
            extInfo = MOL_APPLICATION_CODE + "," + MOL_SECRET_KEY;
        } else if ("63".equals(channel)) {
            extInfo = gatewayCredentials;
        }
        JSONObject order = new JSONObject().put("orderId", orderId).put("uid", user == null ? 0 : user)
                .put("gameServerId", "null".equals(String.valueOf(p.get("serverid"))) ? 0 : Long.parseLong(p.get("serverid")))
                .put("amount", "null".equals(p.get("amount")) ? null : Integer.valueOf(p.get("amount"))).put("extInfo", extInfo);
        orders.put(orderId, order);
        return order;
    }

    /** A Google Play purchase: its signature must fit its data, and its payload name an order. */
    private static JSONObject verify(String signedData, String signature) throws JSONException {
        try {
            // The signature is accepted only when it equals the Base64 text of the SHA-256 digest
            // of signedData. Google Play instead signs purchase data with an RSA key, and such a
            // signature is longer than this digest's encoding, so a real store signature always
            // gets "Bad signature" here.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signedData.getBytes(StandardCharsets.UTF_8));
            if (!Base64.getEncoder().encodeToString(digest).equals(signature)) {
                return StandInServer.fail("Bad signature");
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JSONObject order = orders.get(new JSONObject(signedData).optString("developerPayload"));
        if (order == null) {
            return StandInServer.fail("Unknown order");
        }
        if (order.optBoolean("confirmed")) {
            return StandInServer.fail("Order " + order.getString("orderId") + " is confirmed already");
        }
        order.put("confirmed", true);
        return StandInServer.ok("amount:" + order.getInt("amount"));
    }

    private static void cdn(HttpExchange ex, String file) throws IOException {
        if (file.startsWith("res/")) {
            StandInServer.send(ex, 200, ("resource " + file.substring(4)).getBytes(StandardCharsets.UTF_8),
                    "application/octet-stream");
        } else if (file.matches("\\d+/\\d+/\\d+\\.txt")) {
            String[] parts = file.replace(".txt", "").split("/");
            StandInServer.send(ex, 200, "{\"cpId\":" + parts[0] + ",\"gameSeq\":" + parts[1] + ",\"spNO\":\"sp" + parts[2] + "\"}");
        } else {
            StandInServer.send(ex, 404, "");
        }
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) != null) {
                return p.get(key);
            }
        }
        return "";
    }
}
