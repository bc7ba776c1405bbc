// Stand-in for the platform's server (accounts, sign-in, game package info, orders with their pay page and icons,
// help documents, error reports, log upload) and for the third-party hosts the SDK reaches through settings (WeChat
// and Weibo APIs, Google Pub/Sub publish, DNS over HTTPS): a plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver),
// keeping its state in memory. It answers each request the SDK sends with the fields the calling code reads,
// computed from the request and from what it holds: it registers users, logs them in, issues session cookies,
// creates orders and reports them unpaid until a store reports a purchase through a complete_* mid. The pay window's
// regions and pay groups are fixed; balances are not kept (0).
// JSON goes through org.json, which android-all brings (on the class path of the build, of the tests under
// Robolectric, and of the plain start command in the README); nothing else beyond the JDK is used.
// Start: java -cp <android-all jar> stubs/standin/platform/PlatformServer.java [port]   (default port 18080)
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {

    /** The sign-in stand-ins' test identity; the WeChat stand-in's auth code for it is "code-" + id. */
    static final String SIGNIN_ID = System.getProperty("standin.signin.id", "10001");
    static final String SIGNIN_NAME = System.getProperty("standin.signin.name", "Test User");

    static final String PUBSUB_PROJECT = "standin-project";
    static final String PUBSUB_TOPIC = "standin-topic";
    static final String PUBSUB_TOKEN = "standin-pubsub-token";

    /** The picture served for every pay method icon (pay/image/<name>.png): a 48x48 green square. */
    static final byte[] PAY_ICON = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAU0lEQVR4Xu3PoQ0AIADAMC5C8B+3g+eBhaSiZm5j7nV+Nt7wGwM1AzUDNQM1AzUDNQM1AzUDNQM1AzUDNQM1AzUDNQM1AzUDNQM1AzUDNQM1A7ULzm+88TXlL7wAAAAASUVORK5CYII=");

    /** error_code values of the failures callers check. */
    static final int ERR_PARAM = 1, ERR_NO_USER = 2, ERR_PASSWORD = 3, ERR_TAKEN = 4, ERR_CODE = 5,
            ERR_NO_ORDER = 6, ERR_NOT_BOUND = 7, ERR_UNKNOWN_MID = 1001, ERR_BAD_REQUEST = 1002;

    /**
     * The server's own table of numeric mids (XinydMid's active table) for the names the SDK sends as numbers;
     * every other mid comes as its name.
     */
    private static final Map<String, String> MID_NAMES = new HashMap<>();
    static {
        String[] table = {"platform_user_login", "FF01", "register_platform", "FF02", "tp_user_login", "FF03",
                "anony_login", "FF04", "anony_update", "FF05", "get_create_player", "FF08", "update_played_server", "FF09",
                "record_reg_id", "FF0A", "check_order_status", "FF12", "tp_user_bind", "FF13", "get_user_tp_info", "FF14",
                "get_fb_token", "FF15", "update_third_token", "FF16", "send_information_to_website", "FF18",
                "get_game_package_info", "FF19", "cn_channel_pay", "FF1C", "is_allowed_upload", "FF27",
                "unbind_tp_user", "FF28", "auto_login", "FF2B", "record_share_data", "FF2C", "record_push_data", "FF2D",
                "get_player_info_by_tp_user_id", "FF2E", "get_list_of_help_system", "FF2F",
                "get_content_of_help_system", "FF30", "batch_request", "FF31", "create_subscribe_order", "FF33"};
        for (int i = 0; i < table.length; i += 2) {
            MID_NAMES.put(String.valueOf(Integer.parseInt(table[i + 1], 16)), table[i]);
        }
    }

    /** One family of mids: answers the mid with the given name. */
    private interface Family {
        JSONObject answer(String mid, JSONObject p, Call call) throws Exception;
    }

    /** One HTTP exchange: what came in and what goes back besides the body. */
    private static class Call {
        final HttpExchange ex;
        final byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        final List<String> cookies = new ArrayList<>();

        Call(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.body = body;
        }

        String base() {
            return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        }

        String cookie(String name) {
            String header = ex.getRequestHeaders().getFirst("Cookie");
            Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=([^;]*)").matcher(header == null ? "" : header);
            return m.find() ? m.group(1) : "";
        }
    }

    /** A platform account and the third-party identities bound to it (tp_code -> tp_user_id, nickname, token). */
    private static class User {
        final String uid;
        String nickname, loginEmail, password, bindEmail, realName = "", idNumber = "", serverId = "", playerId = "";
        boolean anonymous, subscribed;
        int realNameErrors;
        final Map<String, String[]> tp = new LinkedHashMap<>();

        User(String uid, String nickname) {
            this.uid = uid;
            this.nickname = nickname;
        }

        /** The account's main sign-in kind, as the login readers map it to a user type. */
        String tpCode() {
            if (loginEmail != null) return "email";
            if (anonymous) return "anonymous";
            for (String code : tp.keySet()) {
                if (!code.equals("anonymous")) return code;
            }
            return "anonymous";
        }

        /** The sign-in name of the main kind: login email, phone number or third-party id. */
        String loginName() {
            if (loginEmail != null) return loginEmail;
            if (anonymous) return "";
            String[] id = tp.get(tpCode());
            return id == null ? "" : id[0];
        }
    }

    /** An order; unpaid until a store reports the purchase. */
    private static class Order {
        final String sn, mid, uid, serverId, giftbagId, amount, channel, product;
        final long created = System.currentTimeMillis() / 1000;
        boolean paid, offered, reported;
        String purchase = "";

        Order(String sn, String mid, JSONObject p) {
            this.sn = sn;
            this.mid = mid;
            uid = p.optString("uid", p.optString("pay_user_id"));
            serverId = p.optString("server_id");
            giftbagId = p.optString("giftbag_id");
            amount = p.optString("pay_amount");
            channel = p.optString("platform_type", p.optString("payment_id", mid));
            product = giftbagId.isEmpty() ? "standin_product_" + (amount.isEmpty() ? "0" : amount) : giftbagId;
        }
    }

    private HttpServer http;
    private ExecutorService executor;
    private final Map<String, Family> table = new HashMap<>();
    private final Random random = new Random();
    private int lastUid = 100000, lastOrder = 100000;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> cpuTypes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> emailTokens = new HashMap<>();
    private final Map<String, List<JSONObject>> requests = new HashMap<>();
    private final Map<String, LinkedList<Integer>> failures = new HashMap<>();
    private final List<JSONObject> pubsubMessages = new ArrayList<>();
    private final List<Map<String, String>> uploads = new ArrayList<>();

    private PlatformServer() {
        for (String mid : new String[]{"auto_login", "anony_login", "anony", "tp_login", "tp_user_login",
                "platform_user_login", "login", "register_platform", "reg", "anony_update", "get_verification_code",
                "mobile_login", "mobile_bind", "real_name_bind"}) {
            table.put(mid, this::account);
        }
        for (String mid : new String[]{"check_bind_email", "send_bind_email", "bind_email", "send_unbind_email",
                "validate_email_token", "send_rebind_email", "rebind_email", "send_reset_pwd_email",
                "reset_pwd_when_forget"}) {
            table.put(mid, this::email);
        }
        for (String mid : new String[]{"get_user_tp_info", "tp_user_bind", "unbind_tp_user",
                "get_player_info_by_tp_user_id", "update_tp_data", "get_fb_token", "update_third_token"}) {
            table.put(mid, this::thirdParty);
        }
        for (String mid : new String[]{"cn_channel_pay", "create_subscribe_order", "create_subscription_onestore",
                "initial_platform_unique_order", "initial_pay_order", "query_order_status", "check_order_status",
                "check_special_order", "offer_special_order", "complete_google_order_new",
                "complete_google_subscription", "complete_amazon_order_new", "complete_au_market_order",
                "complete_onestore_order_new", "complete_onestore_subscription"}) {
            table.put(mid, this::order);
        }
        for (String mid : new String[]{"get_game_package_info", "get_pubsub_info", "get_list_of_help_system",
                "get_content_of_help_system", "get_backend_event", "is_allowed_upload", "get_pay_methods",
                "get_virtual_amount"}) {
            table.put(mid, this::info);
        }
        for (String mid : new String[]{"send_information_to_website", "update_played_server", "get_create_player",
                "record_push_data", "record_share_data", "record_reg_id", "record_invoice_info",
                "update_device_adjust_id", "manage_onestore_subscription", "batch_request"}) {
            table.put(mid, this::record);
        }
    }

    /** Starts a server bound to 127.0.0.1 on the given port (0 picks a free one, see port()). */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer server = new PlatformServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Platform stand-in server on http://127.0.0.1:" + port + "/");
    }

    // ---- test hooks ----

    /**
     * Makes the next request of this mid fail with the given error_code; also "home_api/<name>" for the plain
     * posts (error), and "publish" for Pub/Sub (the code is the HTTP status, e.g. 401). Each call adds one
     * failing request: called three times, the next three requests fail.
     */
    public synchronized void failNext(String mid, int errorCode) {
        failures.computeIfAbsent(mid, k -> new LinkedList<>()).add(errorCode);
    }

    /** The last SMS code sent to the phone number, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The last token mailed to the address, or null. */
    public synchronized String emailToken(String email) {
        return emailTokens.get(email.toLowerCase());
    }

    /** The payloads received for a mid name (or the fields posted to "home_api/<name>"), oldest first. */
    public synchronized List<JSONObject> requests(String mid) {
        return new ArrayList<>(requests.getOrDefault(mid, Collections.emptyList()));
    }

    /** Every order: order_sn, mid, uid, giftbag_id, pay_amount, paid, offered. */
    public synchronized List<JSONObject> orders() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Order o : orders.values()) {
            list.add(new JSONObject().put("order_sn", o.sn).put("mid", o.mid).put("uid", o.uid)
                    .put("giftbag_id", o.giftbagId).put("pay_amount", o.amount).put("paid", o.paid)
                    .put("offered", o.offered));
        }
        return list;
    }

    /** An account (uid, nickname, login_email, bind_email, is_anonymous, tp {code: id}), or null. */
    public synchronized JSONObject user(String uid) throws JSONException {
        User u = users.get(uid);
        if (u == null) return null;
        JSONObject tp = new JSONObject();
        for (Map.Entry<String, String[]> e : u.tp.entrySet()) tp.put(e.getKey(), e.getValue()[0]);
        return new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("login_email", u.loginEmail)
                .put("bind_email", u.bindEmail).put("is_anonymous", u.anonymous).put("tp", tp);
    }

    /** The Pub/Sub messages published: {"data": decoded data (JSON where it is), "attributes": {...}}. */
    public synchronized List<JSONObject> pubsubMessages() {
        return new ArrayList<>(pubsubMessages);
    }

    /** The multipart uploads (batch_request, upload_sdk_logs): their fields, the file under "log_file". */
    public synchronized List<Map<String, String>> uploads() {
        return new ArrayList<>(uploads);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Call call = new Call(ex, ex.getRequestBody().readAllBytes());
        String path = ex.getRequestURI().getPath();
        String out;
        try {
            synchronized (this) {
                out = route(path, call);
            }
        } catch (Exception e) {
            call.status = 500;
            out = "{\"error_code\":" + ERR_BAD_REQUEST + ",\"error_msg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        for (String cookie : call.cookies) ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", call.type);
        byte[] bytes = call.bytes != null ? call.bytes : out.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(call.status, call.status == 302 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (call.status != 302) os.write(bytes);
        }
    }

    private String route(String path, Call call) throws Exception {
        Map<String, String> q = query(call.ex.getRequestURI().getRawQuery());
        if (path.equals("/server/mobile_api_new/") || path.equals("/server/customer_api/")) {
            return mobileApi(call);
        } else if (path.startsWith("/home_api/")) {
            return homeApi(path.substring("/home_api/".length()), call);
        } else if (path.startsWith("/sns/")) {
            return weixin(path, q);
        } else if (path.equals("/2/users/show.json")) {
            return weibo(q, call);
        } else if (path.startsWith("/v1/projects/")) {
            return publish(path, q, call);
        } else if (path.equals("/resolve")) {
            return new JSONObject().put("Status", 0).put("Answer", new JSONArray().put(new JSONObject()
                    .put("name", q.get("name") + ".").put("type", 1).put("TTL", 300).put("data", "127.0.0.1"))).toString();
        } else if (path.equals("/login/goo")) {
            // Browser Google sign-in: straight back to the app with the test identity.
            call.status = 302;
            call.ex.getResponseHeaders().set("Location", q.get("return_url") + "?id=" + enc(SIGNIN_ID)
                    + "&name=" + enc(SIGNIN_NAME));
            return "";
        } else if (path.equals("/game_api/")) {
            call.type = "text/plain; charset=utf-8";
            return "ok";
        }
        if (path.startsWith("/pay/image/") && path.endsWith(".png")) {
            call.type = "image/png";
            call.bytes = PAY_ICON;
            return "";
        }
        call.type = "text/html; charset=utf-8";
        if (path.equals("/pay/page")) {
            Order o = orders.get(q.get("order_sn"));
            return "<html><body><p>Payment stand-in: order " + q.get("order_sn")
                    + (o != null && o.paid ? " is paid." : " is unpaid.") + "</p></body></html>";
        } else if (path.startsWith("/login/")) {
            return "<html><body><p>Sign-in stand-in page.</p></body></html>";
        }
        call.status = 404;
        return "<html><body><p>Not found: " + path + "</p></body></html>";
    }

    /** POST server/mobile_api_new/ with {"mid": number or name, "payload": {...}}. */
    private String mobileApi(Call call) throws Exception {
        JSONObject request = new JSONObject(new String(call.body, StandardCharsets.UTF_8));
        String mid = request.optString("mid");
        String name = MID_NAMES.getOrDefault(mid, mid);
        JSONObject p = request.optJSONObject("payload");
        if (p == null) p = new JSONObject();
        requests.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
        Integer forced = failure(name);
        if (forced != null) return fail(forced, "failure set by the test for " + name).toString();
        Family family = table.get(name);
        if (family == null) return fail(ERR_UNKNOWN_MID, "unknown mid: " + mid).toString();
        return family.answer(name, p, call).toString();
    }

    /** The plain posts under home_api/: JSON bodies, or multipart ones carrying a log_file. */
    private String homeApi(String name, Call call) throws Exception {
        String type = call.ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = type != null && type.startsWith("multipart/form-data")
                ? multipart(type, call.body) : null;
        JSONObject p = fields != null ? new JSONObject(fields)
                : call.body.length == 0 ? new JSONObject() : new JSONObject(new String(call.body, StandardCharsets.UTF_8));
        requests.computeIfAbsent("home_api/" + name, k -> new ArrayList<>()).add(p);
        Integer forced = failure("home_api/" + name);
        if (forced != null) {
            return new JSONObject().put("error", forced).put("error_code", forced)
                    .put("error_description", "failure set by the test for " + name).toString();
        }
        JSONObject ok = new JSONObject().put("error", 0).put("error_code", 0).put("error_description", "");
        switch (name) {
            case "receive_sdk_error_info":
                return ok.toString();
            case "get_fb_fanpage_like_status":
                return ok.put("result", 0).toString();
            case "translate_frontend":
                return ok.put("data", new JSONObject().put("msgID", p.optString("msgID")).put("source", p.optString("source"))
                        .put("target", p.optString("target"))
                        .put("text", "[" + p.optString("target") + "] " + p.optString("text"))).toString();
            case "upload_sdk_logs":
            case "batch_request":
                if (fields == null || !fields.containsKey("log_file")) {
                    return ok.put("error", ERR_PARAM).put("error_code", ERR_PARAM).put("error_description", "no log_file").toString();
                }
                fields.put("path", name);
                uploads.add(fields);
                if (name.equals("upload_sdk_logs")) return ok.toString();
                // One result per batch entry, in the batch's order.
                JSONArray batch = new JSONArray(fields.getOrDefault("batch", "[]"));
                JSONArray response = new JSONArray();
                for (int i = 0; i < batch.length(); i++) {
                    response.put(new JSONObject().put("method", batch.getJSONObject(i).optString("method"))
                            .put("error", 0).put("error_description", ""));
                }
                return new JSONObject().put("error", 0).put("response", response).toString();
            default:
                call.status = 404;
                return new JSONObject().put("error", ERR_UNKNOWN_MID).put("error_code", ERR_UNKNOWN_MID)
                        .put("error_description", "unknown home_api: " + name).toString();
        }
    }

    // ---- mid families ----

    /** Sign-in, registration, guest upgrade, SMS codes and real-name binding. */
    @SuppressWarnings("fallthrough")
    private JSONObject account(String mid, JSONObject p, Call call) throws JSONException {
        String device = p.optString("device_id");
        String email = p.optString("login_email");
        switch (mid) {
            case "auto_login": {
                // The session in the cookies names the account; without one, the device's guest.
                String uid = sessions.get(call.cookie("QQWSID"));
                User u = uid != null && uid.equals(call.cookie("QQWUID")) ? users.get(uid) : null;
                if (u != null) return login(u, false, call);
            }
            // fall through: the device's guest account
            case "anony_login":
            case "anony": {
                User u = byTp("anonymous", device);
                boolean created = u == null;
                if (created) {
                    u = newUser(null);
                    u.anonymous = true;
                    u.tp.put("anonymous", new String[]{device, u.nickname, ""});
                }
                return login(u, created, call);
            }
            case "platform_user_login":
            case "login": {
                User u = byLoginEmail(email);
                if (u == null) return fail(ERR_NO_USER, "no account with this email");
                if (!u.password.equals(p.optString("password"))) return fail(ERR_PASSWORD, "wrong password");
                return login(u, false, call);
            }
            case "register_platform":
            case "reg":
            case "anony_update": {
                String password = p.optString("password");
                if (email.isEmpty() || password.isEmpty()) return fail(ERR_PARAM, "email and password are required");
                if (!password.equals(p.optString("repassword", password))) return fail(ERR_PARAM, "the passwords differ");
                if (byLoginEmail(email) != null) return fail(ERR_TAKEN, "this email is already registered");
                User u;
                if (mid.equals("anony_update")) {
                    u = users.get(p.optString("uid"));
                    if (u == null) return fail(ERR_NO_USER, "no such user");
                    if (u.loginEmail != null) return fail(ERR_TAKEN, "this account already has an email");
                    u.nickname = email;
                    u.anonymous = false;
                } else {
                    u = newUser(email);
                }
                u.loginEmail = email;
                u.password = password;
                return login(u, !mid.equals("anony_update"), call);
            }
            case "tp_login":
            case "tp_user_login": {
                String code = p.optString("tp_code");
                String id = p.optString("tp_user_id");
                if (code.equals("mobile") && id.startsWith("mobile")) id = id.substring("mobile".length());
                if (code.isEmpty() || id.isEmpty()) return fail(ERR_PARAM, "tp_code and tp_user_id are required");
                return tpLogin(code, id, tpName(p, id), p.optString("access_token"), call);
            }
            case "get_verification_code": {
                if (!email.matches("\\d{11}")) return fail(ERR_PARAM, "not a phone number");
                smsCodes.put(email, String.format("%06d", random.nextInt(1000000)));
                return ok();
            }
            case "mobile_login":
            case "mobile_bind": {
                if (!p.optString("verification_code").equals(smsCodes.get(email))) {
                    return fail(ERR_CODE, "wrong verification code");
                }
                if (mid.equals("mobile_login")) return tpLogin("mobile", email, email, "", call);
                User u = users.get(p.optString("uid"));
                if (u == null) return fail(ERR_NO_USER, "no such user");
                JSONObject refused = bind(u, "mobile", email, email, "");
                return refused != null ? refused : login(u, false, call);
            }
            default: { // real_name_bind
                User u = users.get(p.optString("uid"));
                if (u == null) return fail(ERR_NO_USER, "no such user");
                String id = p.optString("id_number");
                LocalDate birth = null;
                try {
                    if (id.matches("\\d{17}[\\dXx]")) birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (Exception e) {
                    birth = null;
                }
                if (birth == null || p.optString("real_name").isEmpty()) {
                    return fail(ERR_PARAM, "name or id number not valid").put("error_nums", ++u.realNameErrors);
                }
                u.realName = p.optString("real_name");
                u.idNumber = id;
                return ok().put("age", Period.between(birth, LocalDate.now()).getYears());
            }
        }
    }

    /** Bound email: check, bind, unbind-and-rebind, password reset; the tokens mailed are kept (emailToken). */
    private JSONObject email(String mid, JSONObject p, Call call) throws JSONException {
        User u = users.get(p.optString("uid"));
        String address = p.optString("bind_email", p.optString("login_email"));
        if (mid.startsWith("send_reset_pwd") || mid.startsWith("reset_pwd")
                || (mid.equals("validate_email_token") && p.optString("type").equals("reset_pwd"))) {
            u = null;
            for (User each : users.values()) {
                if (address.equalsIgnoreCase(each.bindEmail) || address.equalsIgnoreCase(each.loginEmail)) u = each;
            }
        } else if (mid.equals("validate_email_token") || mid.equals("send_unbind_email")) {
            address = u == null || u.bindEmail == null ? "" : u.bindEmail;
        } else if (mid.contains("rebind")) {
            address = p.optString("rebind_email");
        }
        if (u == null) return fail(ERR_NO_USER, "no such user");
        switch (mid) {
            case "check_bind_email":
                return ok().put("data", new JSONObject().put("asterisk_bind_email", mask(u.bindEmail)));
            case "send_unbind_email":
                if (address.isEmpty()) return fail(ERR_NOT_BOUND, "no email is bound");
                return mailToken(address);
            case "send_bind_email":
            case "send_rebind_email":
                if (mid.equals("send_rebind_email") && !tokenMatches(u.bindEmail, p)) return fail(ERR_CODE, "wrong code");
                for (User each : users.values()) {
                    if (each != u && address.equalsIgnoreCase(each.bindEmail)) {
                        return fail(ERR_TAKEN, "this email is bound to another account");
                    }
                }
                return mailToken(address);
            case "send_reset_pwd_email":
                return mailToken(address);
            default: // bind_email, rebind_email, validate_email_token, reset_pwd_when_forget
                if (!tokenMatches(address, p)) return fail(ERR_CODE, "wrong code");
                if (mid.endsWith("bind_email")) u.bindEmail = address;
                if (mid.equals("reset_pwd_when_forget")) u.password = p.optString("new_pwd");
                return ok().put("data", new JSONObject().put("login_email", u.loginEmail == null ? "" : u.loginEmail));
        }
    }

    /** Third-party identities of an account: list, bind, unbind, look up, tokens, mail subscription. */
    private JSONObject thirdParty(String mid, JSONObject p, Call call) throws JSONException {
        String code = p.optString("tp_code");
        String id = p.optString("tp_user_id");
        if (mid.equals("get_player_info_by_tp_user_id")) {
            User owner = byTp(code, id);
            if (owner == null) return fail(ERR_NO_USER, "no account is bound to this " + code + " account");
            return ok().put("player_info", playerInfo(owner));
        }
        User u = users.get(p.optString("uid"));
        if (u == null) return fail(ERR_NO_USER, "no such user");
        switch (mid) {
            case "get_user_tp_info": {
                JSONArray bindData = new JSONArray();
                if (u.bindEmail != null && (code.equals("all") || code.equals("mail"))) {
                    bindData.put(new JSONObject().put("tp_code", "mail").put("tp_user_id", u.bindEmail)
                            .put("tp_nickname", u.bindEmail));
                }
                for (Map.Entry<String, String[]> e : u.tp.entrySet()) {
                    if (code.equals("all") || code.equals(e.getKey())) {
                        bindData.put(new JSONObject().put("tp_code", e.getKey()).put("tp_user_id", e.getValue()[0])
                                .put("tp_nickname", e.getValue()[1]));
                    }
                }
                return ok().put("bind_data", bindData);
            }
            case "tp_user_bind": {
                if (id.isEmpty()) return fail(ERR_PARAM, "tp_user_id is required");
                JSONObject refused = bind(u, code, id, tpName(p, id), p.optString("access_token"));
                if (refused == null && code.equals("mail")) {
                    u.subscribed = new JSONObject(p.optString("tp_data", "{}")).optBoolean("subscribed");
                }
                return refused != null ? refused : ok().put("player_info", "");
            }
            case "unbind_tp_user":
                if (u.tp.remove(code) == null) return fail(ERR_NOT_BOUND, "no " + code + " account is bound");
                return ok();
            case "update_tp_data":
                if (!id.equalsIgnoreCase(u.bindEmail)) return fail(ERR_NOT_BOUND, "this email is not bound");
                u.subscribed = new JSONObject(p.optString("tp_data", "{}")).optBoolean("subscribed");
                return ok();
            default: { // get_fb_token, update_third_token
                String[] fb = u.tp.get("fb");
                if (fb == null) return fail(ERR_NOT_BOUND, "no Facebook account is bound");
                if (mid.equals("update_third_token")) fb[2] = p.optString("access_token");
                return ok().put("access_token", fb[2]).put("tp_user_id", fb[0]);
            }
        }
    }

    /** Orders: created unpaid, queried, marked paid only by a complete_* mid (a store's report). */
    private JSONObject order(String mid, JSONObject p, Call call) throws JSONException {
        String sn = p.optString("order_sn");
        Order o = orders.get(sn);
        switch (mid) {
            case "cn_channel_pay":
            case "create_subscribe_order":
            case "create_subscription_onestore":
            case "initial_platform_unique_order":
            case "initial_pay_order": {
                o = new Order("SN" + (++lastOrder), mid, p);
                if (!users.containsKey(o.uid)) return fail(ERR_NO_USER, "no such user");
                orders.put(o.sn, o);
                if (mid.equals("initial_platform_unique_order")) {
                    return ok().put("data", new JSONObject().put("order_sn", o.sn).put("third_product_id", o.product));
                } else if (mid.equals("initial_pay_order")) {
                    String url = call.base() + "pay/page?order_sn=" + o.sn;
                    return ok().put("data", new JSONObject().put("order_sn", o.sn).put("url", url).put("sdk_url", url)
                            .put("virtual_amount", "0").put("initial_res", "Account 0000-" + o.sn.substring(2))
                            .put("prepayid", "prepay" + o.sn).put("partnerid", "standin").put("noncestr", token())
                            .put("timestamp", String.valueOf(o.created)).put("sign", token()));
                }
                return ok().put("order_sn", o.sn).put("initial_res", new JSONObject().put("third_product_id", o.product));
            }
            case "query_order_status":
                if (o == null) return fail(ERR_NO_ORDER, "no such order");
                return ok().put("data", new JSONObject().put("order_status", o.paid).put("virtual_amount", "0")
                        .put("giftbag_name", o.paid ? o.giftbagId : ""));
            case "check_order_status": {
                JSONArray list = new JSONArray(p.optString("order_list", "[]"));
                JSONArray res = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    Order each = orders.get(list.optString(i));
                    res.put(new JSONObject().put("order_sn", list.optString(i)).put("get_payment", each != null && each.paid ? 1 : 0)
                            .put("create_time", String.valueOf(each == null ? 0 : each.created))
                            .put("pay_amount", each == null || each.amount.isEmpty() ? "0" : each.amount)
                            .put("pay_amount_CNY", each == null || each.amount.isEmpty() ? "0" : each.amount)
                            .put("channel", each == null ? "" : each.channel));
                }
                return ok().put("order_check_res", res);
            }
            case "check_special_order": {
                // Paid orders of this gift bag not yet handed out.
                List<String> waiting = new ArrayList<>();
                for (Order each : orders.values()) {
                    if (each.paid && !each.offered && each.uid.equals(p.optString("uid"))
                            && each.giftbagId.equals(p.optString("giftbag_id"))) {
                        waiting.add(each.sn);
                    }
                }
                return ok().put("order_sn", waiting.isEmpty() ? "" : waiting.get(0)).put("order_nums", waiting.size());
            }
            case "offer_special_order":
                if (o == null || !o.paid || o.offered) return fail(ERR_NO_ORDER, "no paid order to hand out");
                o.offered = true;
                return ok();
            default: { // complete_*: a store reports a purchase
                String purchase = p.optString("purchase");
                if (mid.startsWith("complete_google")) {
                    JSONObject data = new JSONObject(purchase.isEmpty() ? "{}" : purchase);
                    if (data.optInt("purchaseState", 0) != 0) return fail(ERR_PARAM, "the purchase is not completed");
                }
                if (o == null && sn.equals("COMMON_REFILL")) {
                    o = new Order("SN" + (++lastOrder), mid, new JSONObject().put("uid", p.optString("user_id")));
                    orders.put(o.sn, o);
                }
                if (o == null) return fail(ERR_NO_ORDER, "no such order");
                o.paid = true;
                o.purchase = purchase;
                return ok().put("order_sn", o.sn);
            }
        }
    }

    /** Game package info, Pub/Sub settings, help documents, backend events, the log upload switch. */
    private JSONObject info(String mid, JSONObject p, Call call) throws JSONException {
        switch (mid) {
            case "get_game_package_info": {
                String device = p.optString("device_id");
                if (device.isEmpty()) device = UUID.randomUUID().toString();
                if (!cpuTypes.containsKey(device)) cpuTypes.put(device, p.optInt("cpu_type", 0));
                String host = call.ex.getRequestHeaders().getFirst("Host");
                JSONObject packageInfo = new JSONObject().put("fbAppId", "100000000000001").put("game_domain", host)
                        .put("onestoreAppId", "OA00000001").put("payment_id", "1").put("currency_name", "USD")
                        .put("game_api_url", call.base() + "game_api/").put("game_api_keyword", "ok")
                        .put("openRechargeView", 0).put("isNeedFbPurchaseAmountTracking", "1")
                        .put("line_channel_id", "1000000001").put("twitter_app_key", "standin-twitter-key")
                        .put("twitter_app_secret", "standin-twitter-secret").put("vk_channel_id", "1000001")
                        .put("micro_end_url", "").put("onestore_base64publickey", "").put("is_new_pay", true)
                        .put("pubsub_info", pubsubInfo(new JSONObject()));
                JSONObject channelSdk = new JSONObject().put("weixin_app_id", "wxstandin0001")
                        .put("weixin_app_secret", "standin-weixin-secret").put("weibo_app_key", "standin-weibo-key");
                return ok().put("device_id", device).put("attribute_lang", p.optString("attribute_lang"))
                        .put("recorded_cpu_type", cpuTypes.get(device)).put("package_info", packageInfo)
                        .put("channel_sdk", channelSdk);
            }
            case "get_pubsub_info":
                return pubsubInfo(ok());
            case "get_list_of_help_system": {
                // The help activity's tab strip has three slots, so each menu has at least three entries.
                JSONObject account = new JSONObject().put("desc", "Account").put("article_id", 2)
                        .put("list", new JSONArray().put(article("101")).put(article("103")).put(article("104")));
                JSONObject help = new JSONObject().put("desc", "Help").put("article_id", 1)
                        .put("list", new JSONArray().put(account).put(article("102")).put(article("105")));
                return ok().put("help_system_list", help.toString());
            }
            case "get_content_of_help_system": {
                String id = new JSONArray(p.optString("ids", "[]")).optString(0);
                String[] article = ARTICLES.get(id);
                if (article == null) return fail(ERR_PARAM, "no such article");
                JSONObject item = new JSONObject().put("id", id).put("version", "1").put("content", article[2])
                        .put("type", article[0] + article[1]);
                return ok().put("help_system_content", new JSONArray().put(item).toString());
            }
            case "get_backend_event": {
                // One purchase event for each paid order of the user, reported once.
                JSONArray events = new JSONArray();
                for (Order o : orders.values()) {
                    if (o.paid && !o.reported && o.uid.equals(p.optString("uid"))) {
                        o.reported = true;
                        events.put(new JSONObject().put("event_name", "purchase").put("event_value",
                                new JSONObject().put("value", o.amount.isEmpty() ? "0" : o.amount).put("order_sn", o.sn).toString()));
                    }
                }
                return ok().put("event_list", events);
            }
            case "get_pay_methods":
                return ok().put("data", new JSONObject().put("default_area", "TW").put("regions", new JSONArray()
                        .put(new JSONObject().put("region_code", "TW").put("region_name", "Taiwan"))
                        .put(new JSONObject().put("region_code", "HK").put("region_name", "Hong Kong")))
                        .put("pay_groups", payGroups()));
            case "get_virtual_amount": {
                // No balances are kept: 0 in each currency of each pay type.
                if (!users.containsKey(p.optString("uid"))) return fail(ERR_NO_USER, "no such user");
                JSONArray balances = new JSONArray();
                JSONArray groups = payGroups();
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray methods = groups.getJSONObject(i).getJSONArray("methods");
                    for (int j = 0; j < methods.length(); j++) {
                        JSONArray currencies = methods.getJSONObject(j).getJSONArray("currencies");
                        for (int k = 0; k < currencies.length(); k++) {
                            balances.put(new JSONObject().put("pay_type_id", methods.getJSONObject(j).getString("pay_type_id"))
                                    .put("currency_id", currencies.getJSONObject(k).getString("currency_id")).put("virtual_amount", "0"));
                        }
                    }
                }
                return ok().put("data", balances);
            }
            default: // is_allowed_upload
                return ok();
        }
    }

    /**
     * The pay window's groups: in Taiwan a card paid on the pay page and a group of two bank transfers,
     * in Hong Kong WeChat Pay.
     */
    private static JSONArray payGroups() throws JSONException {
        JSONArray twd = new JSONArray().put(currency("1", "TWD", 1)).put(currency("2", "USD", 0.033));
        return new JSONArray()
                .put(payGroup("credit_card", "TW", payMethod("11", "1", "Credit card", "credit_card", "url", twd)))
                .put(payGroup("bank_transfer", "TW", payMethod("21", "2", "ATM transfer", "atm_transfer", "virtual_bank", twd),
                        payMethod("22", "2", "Bank counter", "bank_counter", "bank", twd)))
                .put(payGroup("wechat_pay", "HK", payMethod("31", "3", "WeChat Pay", "wechat_pay", "weixinSdk",
                        new JSONArray().put(currency("3", "HKD", 0.25)))));
    }

    private static JSONObject payGroup(String code, String region, JSONObject... methods) throws JSONException {
        return new JSONObject().put("group_code", code).put("region_code", region).put("methods", new JSONArray(methods));
    }

    private static JSONObject payMethod(String id, String payTypeId, String name, String icon, String triggerMode,
                                        JSONArray currencies) throws JSONException {
        return new JSONObject().put("method_id", id).put("pay_type_id", payTypeId).put("method_name", name)
                .put("method_icon", icon).put("trigger_mode", triggerMode).put("rebate_rate", 0).put("currencies", currencies);
    }

    private static JSONObject currency(String id, String name, double rate) throws JSONException {
        return new JSONObject().put("currency_id", id).put("currency_name", name).put("exchange_rate", rate);
    }

    /** Reports the server only keeps (requests()): played server, players, pushes, shares, tokens, batches. */
    private JSONObject record(String mid, JSONObject p, Call call) throws JSONException {
        User u = users.get(p.optString("uid"));
        if (mid.equals("update_played_server") || mid.equals("get_create_player")) {
            if (u == null) return fail(ERR_NO_USER, "no such user");
            u.serverId = p.optString("server_internal_id", u.serverId);
            u.playerId = p.optString("player_id", u.playerId);
        }
        return ok();
    }

    // ---- third-party hosts ----

    /** WeChat: sns/oauth2/access_token (code "code-<id>") and sns/userinfo. */
    private String weixin(String path, Map<String, String> q) throws JSONException {
        String code = q.getOrDefault("code", "");
        if (path.equals("/sns/oauth2/access_token")) {
            // In this stub only the "code-" prefix of the code is checked, and the appid, secret
            // and grant_type parameters are ignored. WeChat's oauth2/access_token endpoint checks
            // the app's id and secret and accepts only a code it issued itself. Here any
            // "code-<id>" string works, so "code-10001" yields openid "10001".
            if (!code.startsWith("code-")) return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString();
            String openid = code.substring("code-".length());
            return new JSONObject().put("access_token", "wxtoken-" + openid).put("expires_in", 7200)
                    .put("refresh_token", "wxrefresh-" + openid).put("openid", openid).put("scope", "snsapi_userinfo")
                    .put("unionid", openid).toString();
        }
        String openid = q.getOrDefault("openid", "");
        // A token is valid here exactly when it equals "wxtoken-" followed by the openid, and it
        // never expires, even though the exchange above reports expires_in 7200. WeChat issues its
        // own opaque tokens and rejects one after it expires.
        if (!("wxtoken-" + openid).equals(q.get("access_token"))) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential").toString();
        }
        return new JSONObject().put("openid", openid).put("nickname", nameOf(openid)).put("sex", 0)
                .put("province", "").put("city", "").put("country", "").put("headimgurl", "")
                .put("privilege", new JSONArray()).put("unionid", openid).toString();
    }

    /** Weibo: 2/users/show.json?access_token=&uid= */
    private String weibo(Map<String, String> q, Call call) throws JSONException {
        String uid = q.getOrDefault("uid", "");
        // Any non-empty access_token is accepted for any uid, and every uid gets a made-up profile
        // from nameOf. Weibo's users/show.json checks that the token is valid, and it answers only
        // for an account that exists.
        if (q.getOrDefault("access_token", "").isEmpty() || uid.isEmpty()) {
            call.status = 400;
            return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332)
                    .put("request", "/2/users/show.json").toString();
        }
        return new JSONObject().put("id", uid).put("idstr", uid).put("screen_name", nameOf(uid))
                .put("name", nameOf(uid)).put("gender", "n").put("profile_image_url", "").toString();
    }

    /** Google Pub/Sub: POST v1/projects/{p}/topics/{t}:publish?access_token= */
    private String publish(String path, Map<String, String> q, Call call) throws JSONException {
        Integer forced = failure("publish");
        // The credential is read only from the access_token query parameter and compared with one
        // fixed value, so a token sent in an Authorization: Bearer header gets 401 here, unlike
        // Google's APIs, which accept either form. When a failure set by failNext is pending, that
        // code becomes the HTTP status even if the token is right.
        if (forced != null || !PUBSUB_TOKEN.equals(q.get("access_token"))) {
            call.status = forced != null ? forced : 401;
            return new JSONObject().put("error", new JSONObject().put("code", call.status)
                    .put("message", "Request had invalid authentication credentials.")).toString();
        }
        if (!path.equals("/v1/projects/" + PUBSUB_PROJECT + "/topics/" + PUBSUB_TOPIC + ":publish")) {
            call.status = 404;
            return new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "no such topic")).toString();
        }
        // A body without a messages array, or with an empty one, gets a 200 answer with an empty
        // messageIds list in this stub. Pub/Sub rejects a publish request that carries no
        // messages.
        JSONArray messages = new JSONObject(new String(call.body, StandardCharsets.UTF_8)).optJSONArray("messages");
        JSONArray ids = new JSONArray();
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            String data = new String(Base64.getMimeDecoder().decode(m.optString("data")), StandardCharsets.UTF_8);
            Object decoded;
            try {
                decoded = new JSONObject(data);
            } catch (JSONException e) {
                decoded = data;
            }
            pubsubMessages.add(new JSONObject().put("data", decoded).put("attributes", m.optJSONObject("attributes")));
            // Message IDs here are 1-based positions in this server's list of received messages,
            // so they keep counting up across calls and restart only with a new server. Pub/Sub
            // assigns its own IDs, which callers cannot predict.
            ids.put(String.valueOf(pubsubMessages.size()));
        }
        return new JSONObject().put("messageIds", ids).toString();
    }

    // ---- helpers ----

    /** The failure set by failNext for the next request of this key, or null. */
    private Integer failure(String key) {
        LinkedList<Integer> next = failures.get(key);
        return next == null ? null : next.poll();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", 0).put("error_msg", "");
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", msg);
    }

    private User newUser(String nickname) {
        User u = new User(String.valueOf(++lastUid), nickname);
        if (nickname == null) u.nickname = "Guest" + u.uid;
        users.put(u.uid, u);
        return u;
    }

    private User byTp(String code, String id) {
        for (User u : users.values()) {
            String[] bound = u.tp.get(code);
            if (bound != null && bound[0].equals(id)) return u;
        }
        return null;
    }

    private User byLoginEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.loginEmail)) return u;
        }
        return null;
    }

    /** Signs in with a third-party identity, registering a new account for one not seen before. */
    private JSONObject tpLogin(String code, String id, String name, String accessToken, Call call) throws JSONException {
        User u = byTp(code, id);
        boolean created = u == null;
        if (created) {
            u = newUser(name);
            u.tp.put(code, new String[]{id, name, accessToken});
        } else if (!accessToken.isEmpty()) {
            u.tp.get(code)[2] = accessToken;
        }
        return login(u, created, call);
    }

    /** Binds an identity to the account; answers the refusal, or null when bound. */
    private JSONObject bind(User u, String code, String id, String name, String accessToken) throws JSONException {
        User owner = byTp(code, id);
        for (User each : users.values()) {
            if (code.equals("mail") && id.equalsIgnoreCase(each.bindEmail)) owner = each;
        }
        if (owner != null && owner != u) {
            return fail(ERR_TAKEN, "this " + code + " account is bound to another account")
                    .put("player_info", playerInfo(owner)).put("player_id", owner.playerId);
        }
        String[] current = u.tp.get(code);
        if (current != null && !current[0].equals(id)) return fail(ERR_TAKEN, "another " + code + " account is bound");
        if (code.equals("mail")) {
            u.bindEmail = id;
        } else {
            u.tp.put(code, new String[]{id, name, accessToken});
            if (!code.equals("anonymous")) u.anonymous = false;
        }
        return null;
    }

    /** A successful sign-in: the account's fields and a new session in the cookies makeRequest keeps. */
    private JSONObject login(User u, boolean created, Call call) throws JSONException {
        String sid = token();
        sessions.put(sid, u.uid);
        call.cookies.add("QQWSID=" + sid);
        call.cookies.add("QQWTOKEN=" + token());
        call.cookies.add("QQWUID=" + u.uid);
        call.cookies.add("QQWUNAME=" + enc(u.nickname));
        return ok().put("uid", u.uid).put("nickname", u.nickname).put("tp_code", u.tpCode())
                .put("is_anonymous", u.anonymous ? 1 : 0).put("is_reg", created ? 1 : 0).put("login_email", u.loginName())
                .put("real_name", u.realName).put("id_number", u.idNumber);
    }

    private String playerInfo(User u) throws JSONException {
        return new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("server_id", u.serverId)
                .put("player_id", u.playerId).toString();
    }

    private JSONObject mailToken(String address) throws JSONException {
        emailTokens.put(address.toLowerCase(), String.format("%06d", random.nextInt(1000000)));
        return ok().put("data", new JSONObject().put("asterisk_bind_email", mask(address)));
    }

    private boolean tokenMatches(String address, JSONObject p) {
        return address != null && p.optString("token").equals(emailTokens.get(address.toLowerCase()));
    }

    private static JSONObject pubsubInfo(JSONObject o) throws JSONException {
        return o.put("project_id", PUBSUB_PROJECT).put("topic", PUBSUB_TOPIC).put("access_token", PUBSUB_TOKEN);
    }

    /** Help articles by id: type marker, title, content. */
    private static final Map<String, String[]> ARTICLES = Map.of(
            "101", new String[]{"[?]", "Signing in", "Sign in as a guest, with an email account, or with Facebook or Google.\nA guest account can be kept by binding an email to it."},
            "102", new String[]{"[!]", "Purchases", "A purchase is credited once the store confirms the payment.\nAn order without a payment stays unpaid."},
            "103", new String[]{"[?]", "Binding an email", "Bind an email in the account screen to sign in with it on any device."},
            "104", new String[]{"[?]", "Switching accounts", "Choose another saved account, or sign in with a new one, from the login screen."},
            "105", new String[]{"[!]", "Contact us", "Write to the support team from the customer service screen."});

    private static JSONObject article(String id) throws JSONException {
        return new JSONObject().put("title", ARTICLES.get(id)[1]).put("id", id).put("article_id", Integer.parseInt(id)).put("version", "1");
    }

    /** The name in tp_data, else the id. */
    private static String tpName(JSONObject p, String id) {
        try {
            String name = new JSONObject(p.optString("tp_data", "{}")).optString("name");
            return name.isEmpty() ? id : name;
        } catch (JSONException e) {
            return id;
        }
    }

    /** The sign-in stand-ins' name for their test identity, a made-up one for any other id. */
    private static String nameOf(String id) {
        return id.equals(SIGNIN_ID) ? SIGNIN_NAME : "User " + id;
    }

    private static String mask(String email) {
        if (email == null || email.isEmpty()) return "";
        int at = email.indexOf('@');
        return email.charAt(0) + "***" + (at < 0 ? "" : email.substring(at));
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The fields of a multipart/form-data body, files as their text. */
    private static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
