/*
 * SERVER STAND-IN for the app's cloud server: a small HTTP server on this machine (see the class comment).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * STAND-IN for the app's cloud server (not the real service; test/start side only). A small HTTP
 * server on 127.0.0.1 doing the work of every endpoint unnamed.ApiClient calls: accounts with
 * salted PBKDF2 password hashes, login/registration/third-party login, profile update, password
 * change, reset codes (written to its log file instead of mailed), account deletion, per-user game
 * configs, the online config list (seeded from online-configs.json beside this file) and feedback.
 * Its data lives in one JSON file. Every reply is HTTP 200 with {"retCode", "message", "data"}.
 * Alone: java -cp <test-classes>:<android-all jar, for org.json> stubs.server.ServerStandIn [port [data.json]]
 * (port 18080 = ApiClient.DEF_SERVER_URL; data in the temp folder's lummic-stand-in/ by default).
 */
public class ServerStandIn implements HttpHandler {
    public static final String SEED = "stubs/test/java/stubs/server/online-configs.json";
    public static final String[] USER_KEYS = {"nickName", "headImg", "email1", "email2", "sex", "countryCode"
            , "linkPhone1", "linkPhone2", "userdata1", "userdata2", "userdata3"};

    public final HttpServer http;
    public final File dataFile;
    public final File logFile;
    public JSONObject db;

    public ServerStandIn(int port, File dataFile) throws Exception {
        this.dataFile = dataFile;
        this.logFile = new File(dataFile.getParentFile(), "server.log");
        dataFile.getParentFile().mkdirs();
        if (dataFile.exists()) {
            db = new JSONObject(read(dataFile));
        } else {
            db = new JSONObject().put("nextId", 1).put("users", new JSONArray()).put("configs", new JSONArray())
                    .put("codes", new JSONObject()).put("feedback", new JSONArray())
                    .put("online", new JSONArray(read(new File(System.getProperty("stubs.server.seed", SEED)))));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
        log("listening on http://127.0.0.1:%d/ data %s", port(), dataFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File data = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/lummic-stand-in/data.json");
        new ServerStandIn(port, data);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JSONObject reply;
        synchronized (this) {
            try {
                reply = answer(ex.getRequestURI().getPath(), p);
                Files.write(dataFile.toPath(), db.toString(1).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply = fail(500, "Server error: " + e);
            }
        }
        log("%s %s -> %s", ex.getRequestMethod(), ex.getRequestURI().getPath(), reply.optInt("retCode"));
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    JSONObject answer(String path, Map<String, String> p) throws Exception {
        String email = p.get("email");
        switch (path) {
            case "/appUser/login": {
                JSONObject u = find("users", "account", email, "userType", 0);
                if (u == null || !u.getString("pwdHash").equals(hash(p.get("pwd"), u.getString("salt"))))
                    return fail(1002, "Wrong account or password");
                return ok(view(u));
            }
            case "/appUser/register": {
                if (empty(email) || empty(p.get("pwd"))) return fail(1001, "Email and password are required");
                if (find("users", "account", email, "userType", 0) != null) return fail(1003, "This email is already registered");
                JSONObject u = newUser(0, email).put("email1", email).put("countryCode", p.get("countryCode"));
                setPwd(u, p.get("pwd"));
                return ok(view(u));
            }
            case "/appUser/thirdLogin": {
                int type = Integer.parseInt(p.get("userType"));
                if ((type != 1 && type != 2) || empty(p.get("thirdId"))) return fail(1001, "Unknown account type");
                JSONObject u = find("users", "thirdId", p.get("thirdId"), "userType", type);
                if (u == null) {
                    u = newUser(type, empty(email) ? p.get("thirdId") : email).put("thirdId", p.get("thirdId"))
                            .put("email1", email).put("nickName", p.get("nickName"));
                }
                return ok(view(u));
            }
            case "/appUser/sendCode": {
                if (find("users", "account", email, "userType", 0) == null) return fail(1004, "No account with this email");
                String code = String.format(Locale.ENGLISH, "%06d", new SecureRandom().nextInt(1000000));
                db.getJSONObject("codes").put(email, new JSONObject().put("code", code).put("time", System.currentTimeMillis()));
                log("reset code for %s: %s", email, code);
                return ok(null);
            }
            case "/appUser/updatePwdByCode": {
                JSONObject c = db.getJSONObject("codes").optJSONObject(email == null ? "" : email);
                JSONObject u = find("users", "account", email, "userType", 0);
                if (c == null || u == null || !c.getString("code").equals(p.get("code"))
                        || System.currentTimeMillis() - c.getLong("time") > 30 * 60 * 1000L)
                    return fail(1005, "Wrong or expired code");
                if (empty(p.get("pwd"))) return fail(1001, "The password is empty");
                db.getJSONObject("codes").remove(email);
                setPwd(u, p.get("pwd"));
                return ok(null);
            }
            case "/onlineGame/list":
                return ok(db.getJSONArray("online"));
        }
        // The rest act for a logged-in user.
        JSONObject u = find("users", "userId", p.get("userId"), null, null);
        if (u == null) return fail(1006, "Please log in");
        long uid = u.getLong("userId");
        switch (path) {
            case "/appUser/updateAppUser":
                for (String key : USER_KEYS) {
                    if (p.containsKey(key)) u.put(key, key.equals("sex") ? (Object) Integer.parseInt(p.get(key)) : p.get(key));
                }
                return ok(view(u));
            case "/appUser/updatePwdByOldPwd":
            case "/appUser/logout": {
                String old = path.endsWith("logout") ? p.get("pwd") : p.get("oldPwd");
                if (!u.has("pwdHash") || !u.getString("pwdHash").equals(hash(old, u.getString("salt"))))
                    return fail(1002, "Wrong password");
                if (path.endsWith("logout")) {
                    remove("users", uid, "userId");
                    while (remove("configs", uid, "userId")) ;
                    log("account %d deleted, reason: %s", uid, p.get("reason"));
                } else {
                    if (empty(p.get("pwd"))) return fail(1001, "The password is empty");
                    setPwd(u, p.get("pwd"));
                }
                return ok(null);
            }
            case "/feedback/add": {
                JSONObject f = new JSONObject().put("userId", uid).put("createTime", now());
                for (String key : new String[]{"orderNo", "countryCode", "phone", "content", "imgs"}) f.put(key, p.get(key));
                db.getJSONArray("feedback").put(f);
                return ok(null);
            }
            case "/gameConfig/list": {
                JSONArray list = new JSONArray();
                JSONArray all = db.getJSONArray("configs");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject c = all.getJSONObject(i);
                    if (c.getLong("userId") == uid) list.put(c);
                }
                return ok(list);
            }
            case "/gameConfig/add": {
                if (empty(p.get("config"))) return fail(1001, "The config is empty");
                long id = nextId();
                db.getJSONArray("configs").put(new JSONObject().put("id", id).put("userId", uid)
                        .put("createTime", now()).put("updateTime", now()).put("config", p.get("config")));
                return ok(id);
            }
            case "/gameConfig/update": {
                JSONObject c = find("configs", "id", p.get("id"), "userId", uid);
                if (c == null || empty(p.get("config"))) return fail(1007, "No such config");
                c.put("config", p.get("config")).put("updateTime", now());
                return ok(null);
            }
            case "/gameConfig/delete": {
                JSONObject c = find("configs", "id", p.get("id"), "userId", uid);
                if (c == null) return fail(1007, "No such config");
                remove("configs", c.getLong("id"), "id");
                return ok(null);
            }
        }
        return fail(404, "Unknown request " + path);
    }

    JSONObject newUser(int type, String account) throws Exception {
        JSONObject u = new JSONObject().put("userId", nextId()).put("userType", type).put("account", account)
                .put("sex", 0).put("createTime", now());
        db.getJSONArray("users").put(u);
        return u;
    }

    // The user without its password fields.
    JSONObject view(JSONObject u) throws Exception {
        JSONObject v = new JSONObject(u.toString());
        v.remove("pwdHash");
        v.remove("salt");
        return v;
    }

    void setPwd(JSONObject u, String pwd) throws Exception {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        u.put("salt", Base64.getEncoder().encodeToString(salt));
        u.put("pwdHash", hash(pwd, u.getString("salt")));
    }

    static String hash(String pwd, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec((pwd == null ? "" : pwd).toCharArray(), Base64.getDecoder().decode(salt), 10000, 256);
        return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    }

    // The first entry of db[table] whose key equals value (as text) and, when key2 is set, key2 equals value2.
    JSONObject find(String table, String key, Object value, String key2, Object value2) throws Exception {
        JSONArray a = db.getJSONArray(table);
        for (int i = 0; value != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (String.valueOf(value).equals(o.optString(key)) && (key2 == null || String.valueOf(value2).equals(o.optString(key2))))
                return o;
        }
        return null;
    }

    boolean remove(String table, long value, String key) throws Exception {
        JSONArray a = db.getJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getLong(key) == value) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    long nextId() throws Exception {
        long id = db.getLong("nextId");
        db.put("nextId", id + 1);
        return id;
    }

    static JSONObject ok(Object data) {
        return reply(0, "ok", data);
    }

    static JSONObject fail(int code, String message) {
        return reply(code, message, null);
    }

    static JSONObject reply(int code, String message, Object data) {
        try {
            return new JSONObject().put("retCode", code).put("message", message).put("data", data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    void log(String fmt, Object... args) {
        String line = now() + " " + String.format(Locale.ENGLISH, fmt, args) + "\n";
        System.out.print("[server] " + line);
        try {
            Files.write(logFile.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String kv : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
