// Stand-in for the app's backend server (com.js.schoolapp): a small HTTP server on 127.0.0.1 that
// decodes the "s" parameter, checks the MyTreeMap signature, keeps its state in memory (seeded
// from stub/server/seed.json) and answers {"code":..,"msg":"..","data":..} with HTTP 200. It also
// serves its images, the APK and the bank payment pages. Its log is the SMS gateway stand-in.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    /**
     * The bank debit stand-in of the ruralcommercial channel: while false (the default) every
     * debit answers unpaid. Only tests set it to true.
     */
    public static volatile boolean bankPaid = false;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Api {
        JsonObject call(Req r);
    }

    /** A request's decoded parameters, the secret that signed it and its session's member. */
    static final class Req {
        final TreeMap<String, String> p;
        String secret, sysId;
        Wire.Part file;

        Req(TreeMap<String, String> p) {
            this.p = p;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    /** Ends a request with this code and message; code 200 answers data.state 0. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    private final Set<String> faults = new HashSet<>();
    private byte[] apk;
    final Store store;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = Store.load(url());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        StartApi.register(this);
        AccountApi.register(this);
        CardApi.register(this);
        MessageApi.register(this);
    }

    /** Starts the server on port (0 = any free port) with the seed state. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        System.out.println("[stand-in] listening on " + server.url());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code "sent" to mobile for type (regist, forget, verify_mobile, modify_mobile), or null. */
    public synchronized String smsCode(String mobile, String type) {
        return store.codes.get(mobile + "|" + type);
    }

    /** The version that get_config (base.version) and current_version (vCode) announce; 46 at start. */
    public synchronized void setVersion(int version) {
        store.version = version;
    }

    /** Ends every session of member sysId (as a password change elsewhere would): its secrets then get code 1000. */
    public synchronized void endSessions(String sysId) {
        store.endSessions(sysId);
    }

    /** Switches a channel of get_config's data.payment on (1) or off (0); all four are on at start. */
    public synchronized void setPayment(String channel, int flag) {
        store.config.getAsJsonObject("payment").addProperty(channel, flag);
    }

    /** Adds a new unread message for member sysId; notice_new answers it once. */
    public synchronized void addNotice(String sysId, String title, String content) {
        MessageApi.add(store, sysId, title, content);
    }

    /** Adds a menu entry (group index, member or cardservice of get_config's authority) for target. */
    public synchronized void addMenu(String group, String title, String target) {
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("icon", url() + "img/icon_msg.png");
        entry.addProperty("target", target);
        entry.addProperty("hide", 0);
        store.config.getAsJsonObject("authority").getAsJsonArray(group).add(entry);
    }

    /** Answers the next request for path (such as "api/logon") with HTTP 500, as a failing server does. */
    public synchronized void faultNext(String path) {
        faults.add(path);
    }

    private synchronized boolean fault(String path) {
        return faults.remove(path);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    void route(String path, boolean isSigned, Api api) {
        routes.put(path, api);
        signed.put(path, isSigned);
    }

    // ---- envelope ----

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject ok(String msg, JsonElement data) {
        return reply(200, msg, data);
    }

    /** The operation pattern: data.state 1 on success, 0 otherwise. */
    static JsonObject op(boolean success, String msg) {
        return ok(msg, state(success ? 1 : 0));
    }

    static JsonObject state(int state) {
        JsonObject data = new JsonObject();
        data.addProperty("state", state);
        return data;
    }

    static JsonElement json(Object o) {
        return GSON.toJsonTree(o);
    }

    /** The member of the request's session; code 1000 when the session does not own sys_id. */
    Store.Member member(Req r) {
        Store.Member m = r.sysId == null ? null : store.member(r.sysId);
        if (m == null || !r.sysId.equals(r.get("sys_id"))) throw new Fail(1000, "登录已失效，请重新登录");
        return m;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            if (fault(path.substring(1))) {
                send(ex, 500, "text/plain", "server fault".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/api/")) {
                JsonObject out = api(ex, path.substring(1), body);
                System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " -> " + out.get("code"));
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path);
            byte[] data = null;
            String type = "image/png";
            if (path.startsWith("/img/") && !path.contains("..")) {
                try (InputStream in = StandInServer.class.getResourceAsStream("/stub/server" + path)) {
                    if (in != null) data = in.readAllBytes();
                }
            } else if (path.startsWith("/upload/")) {
                synchronized (this) {
                    data = store.uploads.get(path);
                }
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.equals("/download/school.apk")) {
                // Streamed in chunks, with no Content-Length, as a download server may do.
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(apk());
                }
                return;
            } else if (path.startsWith("/pay/")) {
                data = payPage(path.substring(5), ex.getRequestURI().getRawQuery(), body);
                type = "text/html; charset=utf-8";
            }
            if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type, data);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex, String path, byte[] body) {
        Map<String, String> fields = Wire.form(ex.getRequestURI().getRawQuery());
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Wire.Part file = null;
        if (contentType.startsWith("multipart/")) {
            Map<String, Wire.Part> parts = Wire.multipart(body, contentType);
            if (parts.containsKey("s")) fields.put("s", new String(parts.get("s").data, StandardCharsets.UTF_8));
            file = parts.get("File");
            if (file != null && file.data.length == 0) file = null;
        } else if (body.length > 0) {
            fields.putAll(Wire.form(new String(body, StandardCharsets.UTF_8)));
        }
        Req r = new Req(Wire.params(fields.get("s")));
        r.file = file;
        Api api = routes.get(path);
        if (api == null) return reply(404, "接口不存在", null);
        synchronized (this) {
            try {
                if (signed.get(path)) verify(r);
                return api.call(r);
            } catch (Fail f) {
                return f.code == 200 ? op(false, f.getMessage()) : reply(f.code, f.getMessage(), null);
            }
        }
    }

    /** Finds the secret that made the request's sign; code 1000 when none of the accepted ones did. */
    private void verify(Req r) {
        String sign = r.p.get("sign");
        if (sign != null) {
            for (String secret : store.secrets()) {
                if (Wire.sign(r.p, secret).equals(sign)) {
                    r.secret = secret;
                    r.sysId = store.sessions.get(secret);
                    return;
                }
            }
        }
        throw new Fail(1000, "签名无效或登录已失效");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A small zip file standing in for the APK. */
    private synchronized byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("stand-in.bin"));
                byte[] filler = new byte[64 * 1024];
                new Random(46).nextBytes(filler);
                zip.write(filler);
            }
            apk = bytes.toByteArray();
        }
        return apk;
    }

    /** The bank payment pages (abc, ccb, psbc): they show the order and that it was not paid. */
    private byte[] payPage(String bank, String query, byte[] body) {
        Map<String, String> q = Wire.form(query);
        q.putAll(Wire.form(new String(body, StandardCharsets.UTF_8)));
        String id = q.containsKey("TOKEN") ? q.get("TOKEN") : q.containsKey("order") ? q.get("order") : String.valueOf(q.get("req"));
        String name = bank.equals("abc") ? "中国农业银行" : bank.equals("ccb") ? "中国建设银行" : "中国邮政储蓄银行";
        Store.Order order;
        synchronized (this) {
            order = store.orders.get(id);
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + "<h3>" + name + " 网上支付（替身）</h3>"
                + (order == null ? "" : "<p>订单号：" + order.id + "</p>")
                + (order == null || order.amount == null ? "" : "<p>卡号：" + order.card_id + "</p><p>金额：￥" + order.amount + "</p>")
                + "<p id=\"result\">支付结果：未支付，本次付款没有完成。</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
