// Stand-in for the SSO / MDM sign-in service that cn.com.talletia.android.securityauth calls
// (token check, login, global-access login, device binding, access-domain list, EMM config, MDM device check).
// Users, the domain list, blocked devices and the EMM config are seeded from sso-data.json beside this file;
// tokens, crypto passwords, device bindings and enrolled MDM devices are issued and kept in memory.
package stubserver.sso;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SsoServer {

    public static final int DEFAULT_PORT = 18070;
    /** must equal cn.com.talletia.crypto.encdec.Encrypt's shared secret */
    private static final String SHARED_SECRET = "cn.com.talletia.crypto.encdec.sso";

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();

    private static class Issued {
        String uid;
        long expiresAt;
    }

    private final Map<String, Issued> tokens = new HashMap<>();
    private final Map<String, String> cryptoPasswords = new HashMap<>();   // uid -> last issued
    private final Map<String, List<String>> boundDevices = new HashMap<>(); // uid -> device names
    private final Set<String> enrolledMdmDevices = new HashSet<>();

    private SsoServer(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server on the loopback port; sso.data names the seed file (default stubs/stubserver/sso/sso-data.json). */
    public static SsoServer start(int port) throws IOException {
        String file = System.getProperty("sso.data", "stubs/stubserver/sso/sso-data.json");
        try (Reader r = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return new SsoServer(port, JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sso.port", DEFAULT_PORT);
        SsoServer s = start(port);
        System.out.println("SSO stand-in listening on 127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject out;
        String html = null;
        try {
            if (path.startsWith("/sso/deviceUnreg")) {
                html = deviceUnreg(query(ex.getRequestURI().getRawQuery()));
                out = null;
            } else {
                JsonObject req = readBody(ex);
                synchronized (this) {
                    if (path.startsWith("/sso/login/") || path.startsWith("/sso/globalLogin/")) {
                        out = login(req);
                    } else if (path.startsWith("/sso/token/")) {
                        out = token(req);
                    } else if (path.startsWith("/sso/device/")) {
                        out = device(req);
                    } else if (path.startsWith("/emm/domainList/")) {
                        out = domainList(req);
                    } else if (path.startsWith("/emm/config/")) {
                        out = emmConfig(req);
                    } else if (path.startsWith("/emm/verifyDevice/")) {
                        out = verifyDevice(req);
                    } else {
                        send(ex, 404, "text/plain", "no such service: " + path);
                        return;
                    }
                }
            }
        } catch (RuntimeException e) {
            out = result("9", "请求格式错误: " + e.getMessage());
        }
        if (html != null) {
            send(ex, 200, "text/html; charset=UTF-8", html);
        } else {
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out));
        }
    }

    // ---- services ----

    private JsonObject login(JsonObject req) {
        String[] acc;
        try {
            acc = decrypt(str(req, "EToken")).split("\n", 2);
        } catch (Exception e) {
            return result("1", "登录信息无法解密");
        }
        String uid = acc[0];
        String secret = acc.length > 1 ? acc[1] : "";
        JsonObject user = user(uid);
        boolean ok;
        if ("1".equals(str(req, "LF"))) {
            ok = user != null && secret.equals(cryptoPasswords.get(uid));
        } else {
            ok = user != null && secret.equals(str(user, "password"));
        }
        if (!ok) {
            return result("1", "1".equals(str(req, "LF")) ? "加密串已失效，请重新登录" : "账号或密码错误");
        }
        long seconds = data.get("tokenSeconds").getAsLong();
        String token = issueToken(uid, seconds);
        String cryPass = UUID.randomUUID().toString().replace("-", "");
        cryptoPasswords.put(uid, cryPass);
        JsonObject o = result("0", "登录成功");
        o.addProperty("Token", token);
        o.addProperty("CryPass", cryPass);
        o.addProperty("TS", String.valueOf(seconds));
        JsonObject uif = new JsonObject();
        for (String k : new String[] {"UId", "Name", "Dept", "Email"}) {
            uif.addProperty(k, str(user, k));
        }
        o.add("UIF", uif);
        o.addProperty("NR", devices(uid).contains(deviceName(req)) ? "0" : "1");
        return o;
    }

    private JsonObject token(JsonObject req) {
        String uid = str(req, "UId");
        if (!validToken(str(req, "Token"), uid)) {
            return result("4", "token已失效");
        }
        if (!devices(uid).contains(deviceName(req))) {
            return result("5", "本设备未绑定");
        }
        return result("0", "token有效");
    }

    private JsonObject device(JsonObject req) {
        String uid = str(req, "UId");
        if (!validToken(str(req, "Token"), uid)) {
            return result("4", "token已失效");
        }
        List<String> list = devices(uid);
        String dn = deviceName(req);
        if (list.contains(dn)) {
            return result("0", "设备已绑定");
        }
        int max = data.get("maxDevices").getAsInt();
        if (list.size() >= max) {
            if (!"1".equals(str(req, "ChAdd"))) {
                return result("2", "绑定设备数已达上限(" + max + ")");
            }
            list.remove(0); // 新增绑定本设备，替换最早绑定的设备
        }
        list.add(dn);
        return result("0", "设备绑定成功");
    }

    private JsonObject domainList(JsonObject req) {
        String updated = data.get("domainListUpdated").getAsString();
        String lut = str(req, "LUT");
        JsonArray aul = new JsonArray();
        if (lut == null || lut.compareTo(updated) < 0) {
            for (JsonElement e : data.getAsJsonArray("domains")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                if (!d.has("Port")) {
                    d.addProperty("Port", String.valueOf(getPort()));
                }
                aul.add(d);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("LUT", updated);
        d.add("AUL", aul);
        JsonObject o = result("0", aul.size() == 0 ? "接入地址无更新" : "接入地址列表");
        o.add("D", d);
        return o;
    }

    private JsonObject emmConfig(JsonObject req) {
        Issued t = tokens.get(str(req, "Token"));
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            return result("4", "token已失效");
        }
        JsonObject cfg = data.getAsJsonObject("emmConfig").deepCopy();
        cfg.addProperty("user", t.uid);
        JsonObject o = result("0", "EMM配置");
        o.add("D", cfg);
        return o;
    }

    private JsonObject verifyDevice(JsonObject req) {
        String did = str(req, "DId");
        if (did == null || did.isEmpty()) {
            return result("1", "设备标识为空");
        }
        for (JsonElement e : data.getAsJsonArray("blockedDevices")) {
            if (did.equals(e.getAsString())) {
                return result("3", "设备已被禁用");
            }
        }
        boolean isNew = enrolledMdmDevices.add(did);
        JsonObject o = result("0", isNew ? "设备已注册" : "设备状态正常");
        o.addProperty("RMC", isNew ? "1" : "0");
        return o;
    }

    private synchronized String deviceUnreg(Map<String, String> q) {
        String uid = q.get("UId");
        String dn = q.get("DN");
        if (uid == null || dn == null) {
            return "<html><body><form>账号 <input name='UId'> 设备 <input name='DN'>"
                    + " <input type='submit' value='注销设备'></form></body></html>";
        }
        boolean removed = devices(uid).remove(dn);
        return "<html><body>" + (removed ? "已注销设备 " : "未绑定的设备 ") + esc(dn) + "</body></html>";
    }

    // ---- helpers ----

    private String issueToken(String uid, long seconds) {
        Issued t = new Issued();
        t.uid = uid;
        t.expiresAt = System.currentTimeMillis() + seconds * 1000;
        String token = UUID.randomUUID().toString();
        tokens.put(token, t);
        return token;
    }

    private boolean validToken(String token, String uid) {
        Issued t = token == null ? null : tokens.get(token);
        return t != null && t.uid.equals(uid) && t.expiresAt >= System.currentTimeMillis();
    }

    private List<String> devices(String uid) {
        return boundDevices.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static String deviceName(JsonObject req) {
        return str(req, "DN") + "/" + str(req, "Br");
    }

    private JsonObject user(String uid) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("UId").getAsString().equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(String rc, String rm) {
        JsonObject o = new JsonObject();
        o.addProperty("RC", rc);
        o.addProperty("RM", rm);
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(bos);
        }
        String body = bos.toString(StandardCharsets.UTF_8).trim();
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** reverses cn.com.talletia.crypto.encdec.Encrypt: Base64(IV + AES/CBC/PKCS5 cipher text) */
    static String decrypt(String cipherText) throws Exception {
        byte[] all = Base64.getMimeDecoder().decode(cipherText);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(SHARED_SECRET.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
