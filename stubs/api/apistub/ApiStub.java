// Stand-in for the app's JSON HTTP API (the *.example hosts): http on 127.0.0.1:80 and https on :443, one state for
// all hosts, seeded from data.json. Also serves the rule pages, images and the update download.
package apistub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiStub {
    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** One call: its route (the path after /v2/), its query and form parameters, and the caller's account. */
    static final class Req {
        final State s;
        final Map<String, String> params;
        JSONObject acct;

        Req(State s, Map<String, String> params) {
            this.s = s;
            this.params = params;
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int n(String name, int otherwise) {
            return p(name).isEmpty() ? otherwise : Integer.parseInt(p(name));
        }
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>();
    private static final String IMAGES_FLAG = "@#$".repeat(20);
    private static final int[] COLORS = {0xE5738A, 0x5B9BD5, 0x70AD47, 0xF4B183, 0x9E7CC1, 0x4DB6AC};
    private static volatile State state;
    private static final String IP = System.getProperty("apistub.ip", "127.0.0.1");

    static {
        AccountApi.register();
        WorkApi.register();
        ShopApi.register();
    }

    private ApiStub() {
    }

    static void on(String route, boolean open, Handler h) {
        ROUTES.put(route, h);
        if (open) {
            OPEN.add(route);
        }
    }

    /** Starts the servers once per JVM, whichever class loader calls. */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty("apistub.started") != null) {
                return;
            }
            Exception[] failure = {null};
            // Threads inherit daemon status, so the servers' dispatcher threads are started from a daemon thread.
            Thread starter = new Thread(() -> {
                try {
                    start();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw new IllegalStateException("API stand-in did not start", failure[0]);
            }
            System.setProperty("apistub.started", "true");
        }
    }

    private static void start() throws Exception {
        state = State.load();
        HttpServer http = HttpServer.create(new InetSocketAddress(IP, 0), 0);
        ServerSocket front = new ServerSocket(80, 50, InetAddress.getByName(IP));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(IP, 443), 0);
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("apistub.keystore", "target/stub-keystore.jks")), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first, and it cannot make the EC groups that the JDK's TLS server builds once per
        // JVM (with the first engine): that engine is made here with Conscrypt set aside for the moment.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            int at = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
            Security.removeProvider(conscrypt.getName());
            ssl.createSSLEngine();
            Security.insertProviderAt(conscrypt, at);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", ApiStub::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "apistub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> relay(client, http.getAddress().getPort())).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // The JDK server refuses request paths that begin with "//", as RegisterActivity's agreement link has: plain http
    // comes in through this relay, which collapses those slashes and passes all else on unchanged.
    private static void relay(Socket client, int port) {
        try (client; Socket server = new Socket(IP, port)) {
            new Thread(() -> {
                try {
                    server.getInputStream().transferTo(client.getOutputStream());
                    client.close();
                } catch (IOException e) {
                    // the client has gone
                }
            }).start();
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = server.getOutputStream();
            for (String line = line(in); line != null; line = line(in)) {
                StringBuilder head = new StringBuilder(line.replaceFirst("^(\\S+ )/+", "$1/"));
                int length = 0;
                for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                    head.append("\r\n").append(h);
                    length = h.regionMatches(true, 0, "Content-Length:", 0, 15) ? Integer.parseInt(h.substring(15).trim()) : length;
                }
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(in.readNBytes(length));
                out.flush();
            }
        } catch (IOException e) {
            // either side has closed the connection
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.length() == 0 ? null : line.toString();
            }
            line.append(b == '\r' ? "" : String.valueOf((char) b));
        }
        return line.toString();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> params = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            body(ex, params);
            State s = state;
            if (path.equals("/__reset")) {
                synchronized (s) {
                    // held requests go on, so a test that ends while holding one leaves no request waiting
                    s.held.clear();
                    s.notifyAll();
                }
                state = State.load();
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/__pm")) {
                synchronized (s) {
                    WorkApi.receive(s, params);
                }
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/__down")) {
                // Until the next reset the route answers 503, like a server outage; no route ends every outage.
                synchronized (s) {
                    if (params.containsKey("route")) {
                        s.down.add(params.get("route"));
                    } else {
                        s.down.clear();
                    }
                }
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/__hold")) {
                // The route's requests wait unanswered, like a slow server, until a call with no route or a reset lets them go on.
                synchronized (s) {
                    if (params.containsKey("route")) {
                        s.held.add(params.get("route"));
                    } else {
                        s.held.clear();
                        s.notifyAll();
                    }
                }
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/__set")) {
                synchronized (s) {
                    s.set(params.get("path"), params.get("json"));
                }
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/__sms")) {
                String code = s.sms.get(params.get("mobile"));
                send(ex, code == null ? 404 : 200, "text/plain", (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/resources/qrcode/[^/]+\\.png")) {
                // the coupon's voucherId as a QR code that a scanner reads
                BitMatrix qr = new QRCodeWriter().encode(path.substring(18, path.length() - 4), BarcodeFormat.QR_CODE, 240, 240);
                send(ex, 200, "image/png", png(qr.getWidth(), qr.getHeight(), (x, y) -> qr.get(x, y) ? 0 : 0xFFFFFF));
            } else if (path.toLowerCase().matches(".*\\.(png|jpe?g)")) {
                byte[] up = s.uploads.get(path);
                send(ex, 200, up == null || up[1] == 'P' ? "image/png" : "image/jpeg", up != null ? up : png(160, 160,
                        (x, y) -> COLORS[Math.floorMod(path.hashCode(), COLORS.length)]));
            } else if (path.endsWith(".apk")) {
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
                send(ex, 200, "application/vnd.android.package-archive", new byte[256 * 1024]);
            } else if (path.matches("(/v2)?/Single/\\w+")) {
                String html;
                synchronized (s) {
                    html = page(s, path.substring(path.lastIndexOf('/') + 1), params);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                String route = path.startsWith("/v2/") ? path.substring(4).replaceAll("/$", "") : "";
                if (!ROUTES.containsKey(route)) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                synchronized (s) {
                    while (s.held.contains(route)) {
                        s.wait();
                    }
                }
                if (s.down.contains(route)) {
                    send(ex, 503, "text/plain", new byte[0]);
                    return;
                }
                JSONObject answer;
                synchronized (s) {
                    answer = call(s, route, params);
                }
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JSONObject call(State s, String route, Map<String, String> params) throws Exception {
        Req r = new Req(s, params);
        if (!OPEN.contains(route)) {
            r.acct = s.account(r.p("uid"));
            if (r.acct == null || !key(r.acct).equalsIgnoreCase(r.p("key"))) {
                return fail(1062, "登录已过期，请重新登录");
            }
        }
        try {
            return ROUTES.get(route).handle(r);
        } catch (JSONException | IllegalArgumentException | DateTimeException e) {
            return fail(1001, "参数错误");
        }
    }

    /** The key LoginActivity makes: md5(md5(uid) + md5(uid + unique_id) + md5(uid + unique_id + random_key)). */
    private static String key(JSONObject acct) throws Exception {
        String uid = acct.getString("uid");
        String device = acct.optString("unique_id");
        String random = acct.optString("random_key");
        if (random.isEmpty()) {
            return "-";
        }
        return md5(md5(uid) + md5(uid + device) + md5(uid + device + random));
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", 0).put("msg", "成功");
    }

    static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("error", code).put("msg", msg);
    }

    /** Splits a field holding several Base64 images joined the way the app joins them. */
    static String[] images(String field) {
        return field.isEmpty() ? new String[0] : field.split(Pattern.quote(IMAGES_FLAG));
    }

    private static void form(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // Form bodies, and the text fields of multipart bodies (file parts are kept as Base64, like the app's image fields).
    private static void body(HttpExchange ex, Map<String, String> params) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
                if (split < 0 || name.equals(part)) {
                    continue;
                }
                byte[] value = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                boolean file = part.substring(0, split).contains("filename=");
                params.put(name, file ? Base64.getEncoder().encodeToString(value) : new String(value, StandardCharsets.UTF_8));
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The agreement and rule pages (texts from data.json), and a shared promotion's page.
    private static String page(State s, String name, Map<String, String> params) throws Exception {
        String title;
        StringBuilder body = new StringBuilder();
        if (name.equals("promote")) {
            JSONObject promote = ShopApi.promote(s, String.valueOf(params.get("promote_id")));
            if (promote == null) {
                return null;
            }
            title = s.item(promote.getString("item_id")).getString("title");
            body.append("<p>").append(escape(promote.getString("desc"))).append("</p><p>")
                    .append(State.format(promote.getString("start_time"))).append(" ~ ")
                    .append(State.format(promote.getString("end_time"))).append("</p>");
        } else {
            JSONObject page = s.root.getJSONObject("pages").optJSONObject(name);
            if (page == null) {
                return null;
            }
            title = page.getString("title");
            for (int i = 0; i < page.getJSONArray("body").length(); i++) {
                body.append("<p>").append(escape(page.getJSONArray("body").getString(i))).append("</p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // A plain one-colour PNG, written by hand so no imaging library is needed.
    private static byte[] png(int w, int h, IntBinaryOperator rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    int c = rgb.applyAsInt(x, y);
                    row[1 + x * 3] = (byte) (c >> 16);
                    row[2 + x * 3] = (byte) (c >> 8);
                    row[3 + x * 3] = (byte) c;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
