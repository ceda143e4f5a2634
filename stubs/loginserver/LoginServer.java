/*
 * Stand-in for the game's login server (the game's server is not part of this project): a small HTTP
 * server on this machine, at the port of the app's userlogin_url, that answers PlatformSDK's calls
 * from what it is sent. It holds one announcement and a few servers; it keeps the role reports it gets.
 */
package loginserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
    /** The order secret it shares with the app; by default the placeholder the app holds. */
    public static final String ORDER_SECRET = System.getProperty("loginserver.orderSecret", "YOUR_ORDER_SECRET_KEY");
    private static final int ANNC_VERSION = 3;

    public final List<JSONObject> roleLogs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpServer server;

    public LoginServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/playerAuth", LoginServer::playerAuth);
        handle("/order/createOrder", LoginServer::createOrder);
        handle("/notifyRolelog", request -> {
            System.out.println("LoginServer: role report " + request);
            roleLogs.add(request);
            return new JSONObject().put("code", 0);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static JSONObject playerAuth(JSONObject request) throws JSONException {
        String account = request.optString("accountId");
        if (account.isEmpty() || request.optString("token").isEmpty())
            return new JSONObject().put("code", 1).put("message", "账号验证失败: 账号或token为空");
        JSONObject data = new JSONObject();
        data.put("player", new JSONObject()
                .put("loginKey", md5("player:" + account))
                .put("token", UUID.randomUUID().toString()));
        if (version(request.optString("anncVersion")) < ANNC_VERSION)
            data.put("anncInfo", new JSONObject().put("version", "" + ANNC_VERSION).put("annc", "欢迎来到游戏! Server maintenance at 04:00."));
        JSONArray servers = new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "一区 \"龙城\"").put("state", 1))
                .put(new JSONObject().put("id", 2).put("name", "二区").put("state", 0));
        data.put("serverInfo", new JSONObject().put("version", "1").put("servers", servers));
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject createOrder(JSONObject request) throws JSONException {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("ticket"))
                keys.add(key);
        }
        Collections.sort(keys);
        StringBuilder signed = new StringBuilder(ORDER_SECRET);
        for (int i = 0; i < keys.size(); i++)
            signed.append(i == 0 ? "" : "&").append(keys.get(i)).append('=').append(request.get(keys.get(i)));
        if (!md5(signed.toString()).equals(request.optString("ticket")))
            return new JSONObject().put("code", 401).put("message", "ticket error");
        if (version(request.optString("money")) <= 0)
            return new JSONObject().put("code", 402).put("message", "money must be above 0");
        return new JSONObject().put("code", 200).put("message", UUID.randomUUID().toString());
    }

    private static int version(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Answer {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private void handle(String path, Answer answer) {
        server.createContext(path, exchange -> {
            String body;
            try {
                body = answer.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
            } catch (JSONException e) {
                body = "{\"code\":400,\"message\":\"bad request\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
