package com.zenrefen.xbcleaner.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the project's account and VIP server (a sign-in and billing service that can't be had
 * here): a local web server on 127.0.0.1 for runs and tests, answering the calls of server.ApiService.
 * It keeps registered accounts in memory (the password as the app sent it, still encoded) and answers
 * register, login, password change and delete. Every payment query answers unpaid: an order is only
 * a pending order and no request of the app makes an account paid; only a test's own call,
 * setPaid(account), does. start() returns the base URL for the system properties
 * xbcleaner.server.base_url and xbcleaner.version.base_url; stop() shuts it down.
 * Refusals are HTTP errors whose body is the message; unknown paths get 404.
 */
public class AccountServer {
    /** account -> the register body (NewUser JSON) as received, with the current password. */
    public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    /** Each request: "METHOD /path?query validMark body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The purchase version file (Purchase JSON) served at purchase.json. */
    public volatile String purchaseJson = "{\"enable\":true,\"text\":\"24.8\"}";
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<>());
    private final Gson gson = new Gson();
    private HttpServer server;

    /** A test's own call: the account counts as paid from now on. */
    public void setPaid(String account) {
        paid.add(account);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String mark = exchange.getRequestHeaders().getFirst("validMark");
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + mark + " " + body);
        JsonObject json = body.startsWith("{") ? gson.fromJson(body, JsonObject.class) : new JsonObject();
        String account = json.has("account") ? json.get("account").getAsString() : param(query, "account");
        JsonObject known = account == null ? null : accounts.get(account);
        switch (path) {
            case "/purchase.json":
                send(exchange, 200, purchaseJson);
                return;
            case "/pay/alipay":
                send(exchange, 200, "unpaid");
                return;
            case "/pay/info":
                if (known == null) send(exchange, 404, "账号不存在");
                else send(exchange, 200, user(known));
                return;
            case "/pay/alipay_order":
                if (known == null) send(exchange, 404, "账号不存在");
                else send(exchange, 200, "{\"orderInfo\":\"\",\"tradeNo\":\"" + requests.size() + "\"}");
                return;
            case "/pay/wxpay_order":
                if (known == null) send(exchange, 404, "账号不存在");
                else send(exchange, 200, wxOrder(String.valueOf(requests.size())));
                return;
            case "/user/register":
                if (!wellFormed(mark) || account == null) send(exchange, 400, "非法请求");
                else if (accounts.putIfAbsent(account, json) != null) send(exchange, 409, "账号已存在");
                else send(exchange, 200, user(json));
                return;
            case "/user/login":
            case "/user/password":
                if (!wellFormed(mark) || known == null
                        || !known.get("password").getAsString().equals(json.get("password").getAsString())) {
                    send(exchange, 401, "账号或密码错误");
                    return;
                }
                if (path.equals("/user/password"))
                    known.addProperty("password", param(query, "newPassword"));
                send(exchange, 200, user(known));
                return;
            case "/user/delete":
                if (known == null) send(exchange, 404, "账号不存在");
                else {
                    accounts.remove(account);
                    send(exchange, 200, user(known));
                }
                return;
            default:
                send(exchange, 404, "");
        }
    }

    /** ClientUser JSON of a kept account. */
    private String user(JsonObject account) {
        JsonObject user = new JsonObject();
        String name = account.get("account").getAsString();
        user.addProperty("isVIP", paid.contains(name));
        user.addProperty("account", name);
        user.addProperty("deviceName", account.has("deviceName") ? account.get("deviceName").getAsString() : "");
        user.addProperty("saveStorage", 0L);
        return user.toString();
    }

    /**
     * A pending WeChat order with every field of the PayReq the app builds: the app id it registers,
     * this stand-in's merchant id, a fresh nonce and time, and an MD5 sign over the sorted fields.
     */
    private static String wxOrder(String prepayId) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", "YOUR_WECHAT_APP_ID");
        fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", "1000000001");
        fields.put("prepayid", prepayId);
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        fields.forEach((key, value) -> signed.append(key).append('=').append(value).append('&'));
        signed.append("key=account-server-stand-in");
        String sign;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
            sign = String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        JsonObject order = new JsonObject();
        order.addProperty("appId", fields.get("appid"));
        order.addProperty("partnerId", fields.get("partnerid"));
        order.addProperty("prepayId", prepayId);
        order.addProperty("packageValue", fields.get("package"));
        order.addProperty("nonceStr", fields.get("noncestr"));
        order.addProperty("timeStamp", fields.get("timestamp"));
        order.addProperty("sign", sign);
        return order.toString();
    }

    /** "base64(time digits).base64(bytes)": the form of the app's validMark, nothing more is checked. */
    private static boolean wellFormed(String mark) {
        try {
            String[] parts = mark.split("\\.");
            return parts.length == 2 && new String(Base64.getDecoder().decode(parts[0]), StandardCharsets.US_ASCII).matches("\\d+")
                    && Base64.getDecoder().decode(parts[1]).length > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (text.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }
}
