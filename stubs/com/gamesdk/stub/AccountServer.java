// Stand-in for the account sign-in and billing service (*.gamesdk.example, pay.gamesdk.example):
// the real service can't be had. It keeps everything in memory and listens on 127.0.0.1 (a free
// port). Used by the README's start command and by the tests.
package com.gamesdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AccountServer {

    private static class Account {
        String uid, openId, password, nickname, source, realname = "", identity = "", beatDay = "";
        int isGuest, beats;
    }

    /** The seconds a youngster may play a day, and the tip a youngster's login shows. */
    public static final int YOUNGSTER_GAMETIME = 5400;
    public static final String YOUNGSTER_TIP = "您是未成年用户，每日游戏时间不超过" + YOUNGSTER_GAMETIME / 60 + "分钟，请合理安排。";
    private static final String ID_NUMBER = "[0-9]{17}[0-9X]";

    private static final Map<String, String> ENDPOINTS = new HashMap<String, String>();
    static {
        String[][] paths = {
            {"init", "/appInit.php", "/v2/app/init"}, {"register", "/register.php", "/v2/register"},
            {"login", "/login.php", "/v2/login"}, {"rename", "/rename.php", "/v2/account/rename"},
            {"password", "/password/change.php", "/v2/account/password"},
            {"profile", "/userProfile.php", "/v2/account/profile"},
            {"logout", "/logout.php", "/v2/token/logout"}, {"online", "/v2/online"},
            {"order", "/order.php", "/v2/order"},
            {"page", "/agreement.php", "/privacy_policy/", "/game/privacy"}};
        for (String[] p : paths) {
            for (int i = 1; i < p.length; i++) {
                ENDPOINTS.put(p[i], p[0]);
            }
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();   // by open_id
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final List<Map<String, String>> orderList = new ArrayList<Map<String, String>>();
    private final Map<String, Object> initValues = new HashMap<String, Object>();
    private final Map<String, Object[]> forcedCodes = new HashMap<String, Object[]>();
    private int nextUid = 10001;
    private int heartbeatCount = 0;

    private AccountServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        initValues.put("need_identify", 0);
        initValues.put("heartbeat", 60);
        initValues.put("enable_charge", 1);
        initValues.put("toutiao", 0);
        initValues.put("gdt", 0);
    }

    public static AccountServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "account-server");
                t.setDaemon(true);
                return t;
            }
        });
        final AccountServer s = new AccountServer(http, pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void setInit(String key, Object value) { initValues.put(key, value); }

    public synchronized void setCode(String endpoint, int code, String msg) {
        forcedCodes.put(endpoint, new Object[]{code, msg == null ? "" : msg});
    }

    public synchronized void clearCodes() { forcedCodes.clear(); }

    public synchronized int heartbeats() { return heartbeatCount; }

    public synchronized int orders() { return orderList.size(); }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String endpoint = ENDPOINTS.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            } else if (endpoint.equals("page")) {
                send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>用户协议与隐私政策</title></head>"
                        + "<body><p>这是测试服务器的用户协议与隐私政策页面。</p></body></html>");
            } else {
                Map<String, String> p = parseQuery(exchange.getRequestURI().getRawQuery());
                JSONObject answer = signOk(p) ? answer(endpoint, p) : result(1000, "签名错误", new JSONObject());
                Object[] forced = forcedCodes.get(endpoint);
                if (forced != null) {
                    answer.put("code", forced[0]);
                    answer.put("msg", forced[1]);
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString());
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        if (endpoint.equals("init")) {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, Object> e : initValues.entrySet()) {
                data.put(e.getKey(), e.getValue());
            }
            JSONArray ways = new JSONArray();
            ways.put(new JSONObject().put("pay_way", "wxpay_h5").put("type", "weixin")
                    .put("name", "微信支付").put("icon", "qg_pay_weixin"));
            ways.put(new JSONObject().put("pay_way", "alipay_h5").put("type", "alipay")
                    .put("name", "支付宝支付").put("icon", "qg_pay_alipay"));
            data.put("pay_ways", ways);
            return result(0, "成功", data);
        }
        if (endpoint.equals("register")) {
            if (accounts.containsKey(get(p, "open_id"))) {
                return result(1001, "账号已存在", new JSONObject());
            }
            Account a = newAccount(get(p, "open_id"), get(p, "password"), "DEFAULT", 0);
            a.realname = get(p, "realname");
            a.identity = get(p, "identity");
            return result(0, "成功", accountData(a, "register"));
        }
        if (endpoint.equals("login")) {
            if (get(p, "source").equals("GUEST")) {
                String name;
                do {
                    name = "guest" + String.format("%06d", random.nextInt(1000000));
                } while (accounts.containsKey(name));
                return result(0, "成功", accountData(newAccount(name, get(p, "password"), "GUEST", 1), "register"));
            }
            Account a = accounts.get(get(p, "open_id"));
            if (a == null || !a.password.equals(get(p, "password"))) {
                return result(1002, "账号或密码错误", new JSONObject());
            }
            return result(0, "成功", accountData(a, "login"));
        }
        if (endpoint.equals("order")) {
            return order(p);
        }
        // The rest need a logged-in account.
        Account a = tokens.get(get(p, "token"));
        if (a == null) {
            return result(1003, "登录已失效", new JSONObject());
        }
        if (endpoint.equals("rename")) {
            String openId = get(p, "open_id");
            if (a.isGuest != 1) {
                return result(1004, "该账号不是游客", new JSONObject());
            } else if (!get(p, "password").equals(get(p, "re_password"))) {
                return result(1005, "两次密码不一致", new JSONObject());
            } else if (accounts.containsKey(openId) && accounts.get(openId) != a) {
                return result(1001, "账号已存在", new JSONObject());
            }
            accounts.remove(a.openId);
            a.openId = openId;
            a.password = get(p, "password");
            a.isGuest = 0;
            a.source = "DEFAULT";
            if (p.containsKey("realname")) a.realname = get(p, "realname");
            if (p.containsKey("identity")) a.identity = get(p, "identity");
            accounts.put(openId, a);
            return result(0, "成功", accountData(a, "login"));
        }
        if (endpoint.equals("password")) {
            if (!a.password.equals(get(p, "password"))) {
                return result(1006, "原密码错误", new JSONObject());
            } else if (!get(p, "new_password").equals(get(p, "re_password"))) {
                return result(1005, "两次密码不一致", new JSONObject());
            }
            a.password = get(p, "new_password");
            return result(0, "成功", accountData(a, "login"));
        }
        if (endpoint.equals("profile")) {
            if (get(p, "realname").trim().isEmpty()) {
                return result(1007, "请输入真实姓名", new JSONObject());
            } else if (!get(p, "identity").matches(ID_NUMBER)) {
                return result(1008, "身份证号格式不正确", new JSONObject());
            }
            a.realname = get(p, "realname");
            a.identity = get(p, "identity");
            return result(0, "成功", new JSONObject().put("realname", a.realname).put("identity", a.identity));
        }
        if (endpoint.equals("logout")) {
            tokens.remove(get(p, "token"));
            return result(0, "成功", new JSONObject());
        }
        // online
        heartbeatCount++;
        if (!LocalDate.now().toString().equals(a.beatDay)) {
            a.beatDay = LocalDate.now().toString();
            a.beats = 0;
        }
        a.beats++;
        return result(0, "成功", new JSONObject());
    }

    private JSONObject order(Map<String, String> p) throws JSONException {
        if (!tokens.containsKey(get(p, "token"))) {
            return result(1003, "登录已失效", new JSONObject());
        }
        long amount;
        try {
            amount = Long.parseLong(get(p, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return result(1009, "订单金额不正确", new JSONObject());
        }
        String orderId = "PN" + System.currentTimeMillis() + String.format("%04d", orderList.size() + 1);
        Map<String, String> order = new HashMap<String, String>(p);
        order.put("order_id", orderId);
        order.put("paid", "0");
        orderList.add(order);
        String payUrl = get(p, "pay_type").equals("weixin")
                ? "weixin://wxpay/bizpayurl?pr=" + orderId
                : "alipays://platformapi/startapp?appId=20000067&orderId=" + orderId;
        return result(0, "成功", new JSONObject().put("order_id", orderId).put("pay_url", payUrl));
    }

    private Account newAccount(String openId, String password, String source, int isGuest) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.openId = openId;
        a.nickname = openId;
        a.password = password;
        a.source = source;
        a.isGuest = isGuest;
        accounts.put(openId, a);
        return a;
    }

    private JSONObject accountData(Account a, String action) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, a);
        boolean young = isYoungster(a.identity);
        int played = a.beatDay.equals(LocalDate.now().toString()) ? a.beats * (Integer) initValues.get("heartbeat") : 0;
        JSONObject youngster = new JSONObject().put("is_youngster", young ? 1 : 0)
                .put("lang_login_tips", young ? YOUNGSTER_TIP : "")
                .put("gametime", young ? YOUNGSTER_GAMETIME : 0).put("device_gametime", young ? played : 0);
        boolean identified = !a.realname.isEmpty() && !a.identity.isEmpty();
        return new JSONObject().put("uid", a.uid).put("token", token).put("nickname", a.nickname)
                .put("open_id", a.openId).put("identity", a.identity).put("source", a.source)
                .put("realname", a.realname).put("is_guest", a.isGuest).put("action", action)
                .put("youngster", youngster).put("is_realname_registration", identified ? 1 : 0);
    }

    /** Younger than 18 by the birth date in the id number (characters 7 to 14, yyyyMMdd). */
    private static boolean isYoungster(String identity) {
        try {
            return identity.matches(ID_NUMBER) && LocalDate.now().minusYears(18)
                    .isBefore(LocalDate.parse(identity.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE));
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return p;
    }

    /** sign = lowercase hex MD5 of every other param, sorted by key, as key=value joined by '&'. */
    private static boolean signOk(Map<String, String> p) {
        String sign = p.get("sign");
        if (sign == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return sign.equals(hex(md5.digest(sb.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
