/*
 * Stand-in for the app's server (not available here): JDK only, everything in memory.
 * Start: java stubs/standin/ServerStandIn.java <port>
 * Answers are JSON: "status" 1 (success) or 0 (failure), and "msg".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ServerStandIn {
    /** search data: uid, name, value1, value2, type, parent, action, action_url */
    private static final String[][] ITEMS = {
            {"1", "北京", "华北", "", "1", "0", "", "search?parent=1"},
            {"2", "上海", "华东", "直辖市", "1", "0", "", ""},
            {"3", "广州", "", "", "1", "0", "", ""},
            {"4", "深圳论坛", "华南", "", "2", "0", "comment_post", "comment/post"},
            {"11", "朝阳区", "北京", "", "1", "1", "", ""},
            {"12", "海淀区", "北京", "", "1", "1", "", ""},
    };
    private final Map<String, List<Map<String, Object>>> replies = new HashMap<>();
    private final List<String> suggestions = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Boolean> loginTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new HashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("server stand-in on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
    }

    /** starts the stand-in on the loopback address; port 0 takes a free port */
    public static HttpServer start(int port) throws IOException {
        ServerStandIn server = new ServerStandIn();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.start();
        return http;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (files.containsKey(path)) {
            body = files.get(path);
        } else if (path.startsWith("video/")) {
            body = ("video " + path.substring(6) + "\n").repeat(1000).getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            params.put("host", exchange.getRequestHeaders().getFirst("Host"));
            body = toJson(answer(path, params)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Map<String, Object> answer(String path, Map<String, String> params) {
        String referId = params.getOrDefault("refer_id", "");
        switch (path) {
            case "comment/post": {
                List<Map<String, Object>> list = replies.computeIfAbsent(referId, k -> new ArrayList<>());
                Map<String, Object> reply = list.stream().filter(r -> r.get("reply_id").equals(params.get("reply_id")))
                        .findFirst().orElse(null);
                String msg = reply == null ? "发表成功" : "修改成功";
                if (reply == null) {
                    list.add(reply = map("reply_id", referId + "-" + (list.size() + 1)));
                }
                for (String key : new String[]{"content", "floor", "unsolved", "value", "images"}) {
                    reply.put(key, params.get(key));
                }
                return map("status", 1, "msg", msg, "reply_id", reply.get("reply_id"), "reply_count", list.size());
            }
            case "suggestion":
                suggestions.add(params.get("content"));
                return map("status", 1, "msg", "感谢您的建议");
            case "upload/image": {
                String name = "files/" + files.size() + ".jpg";
                files.put(name, Base64.getDecoder().decode(params.getOrDefault("image", "")));
                return map("status", 1, "msg", "上传成功", "url", "http://" + params.get("host") + "/" + name);
            }
            case "qrcode/scan": {
                String token = decrypt(params.getOrDefault("qrcode", ""));
                if (token == null) {
                    return map("status", 0, "msg", "无法识别的二维码");
                }
                loginTokens.putIfAbsent(token, false);
                return map("status", 1, "action", "scan_login", "action_url", "qrcode/login?token=" + token);
            }
            case "qrcode/login":
                if (loginTokens.replace(params.getOrDefault("token", ""), true) != null) {
                    return map("status", 1, "msg", "登录成功");
                }
                return map("status", 0, "msg", "二维码已失效，请重新扫描",
                        "yes", map("title", "重新扫描", "action", "scan", "action_url", "", "close", false),
                        "no", map("title", "取消", "action", "", "action_url", "", "close", false));
            case "search":
                return search(params);
            case "user/password": {
                String mobile = params.getOrDefault("mobile", "");
                String password = params.getOrDefault("password", "");
                if (mobile.isEmpty() || password.length() < 6 || !password.equals(params.get("repassword"))) {
                    return map("status", 0, "msg", mobile.isEmpty() ? "缺少手机号" : "密码不符合要求");
                }
                if ("verify".equals(params.get("step"))) {
                    return map("status", 1, "msg", "验证通过，请继续");
                }
                Map<String, Object> user = users.computeIfAbsent(mobile, k -> map("user_id", "u" + users.size(), "nickname", ""));
                user.put("password", password);
                return map("status", 1, "msg", "密码设置成功", "user_id", user.get("user_id"), "nickname", user.get("nickname"));
            }
            case "user/profile": {
                String nickname = params.getOrDefault("content", "").trim();
                Map<String, Object> user = users.values().stream().filter(u -> u.get("user_id").equals(referId)).findFirst().orElse(null);
                if (user == null || nickname.isEmpty()) {
                    return map("status", 0, "msg", "用户不存在或昵称为空");
                }
                user.put("nickname", nickname);
                return map("status", 1, "msg", "昵称已保存", "user_id", referId, "nickname", nickname);
            }
            default:
                return map("status", 0, "msg", "没有这个接口：" + path);
        }
    }

    private Map<String, Object> search(Map<String, String> params) {
        String type = params.getOrDefault("type", "0");
        String keyword = params.getOrDefault("keyword", "");
        String parent = params.getOrDefault("parent", "0");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] item : ITEMS) {
            if ((type.equals("0") || type.equals(item[4])) && parent.equals(item[5]) && item[1].contains(keyword)) {
                Map<String, Object> row = map("uid", item[0], "name", item[1], "value1", item[2], "value2", item[3],
                        "action", item[6], "action_url", item[7]);
                row.values().removeAll(List.of(""));
                list.add(row);
            }
        }
        return map("status", 1, "summary", keyword.isEmpty() ? "" : "“" + keyword + "”共" + list.size() + "条结果",
                "hint", parent.equals("0") ? "输入名称搜索" : "在此分类中搜索", "list", list);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** the app's cipher (Encrypter): AES, key = first 16 bytes of SHA-256 of the QR code key, URL-safe Base64 */
    private static String decrypt(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest("YOUR_QRCODE_KEY".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void parse(String form, Map<String, String> params) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            for (Object each : isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                out.append(out.length() > 0 ? "," : "");
                out.append(isMap ? toJson(((Map.Entry<?, ?>) each).getKey()) + ":" + toJson(((Map.Entry<?, ?>) each).getValue()) : toJson(each));
            }
            return (isMap ? "{" : "[") + out + (isMap ? "}" : "]");
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        for (char c : String.valueOf(value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + out + "\"";
    }
}
