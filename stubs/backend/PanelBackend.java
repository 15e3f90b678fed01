/*
 * Stand-in for the panel's backend server (https://panel.example), which can't be had here.
 * A small HTTPS server on 127.0.0.1 keeping accounts, stores, products, categories, shifts,
 * orders, print stations and print jobs in memory and answering from them, with plain HTML for the
 * store and dashboard pages. It is reached as a
 * proxy: start() installs a ProxySelector that tunnels https://panel.example, and https://shop.example
 * for the store files added with addFile, to it (CONNECT) and
 * a default SSLContext that trusts its self-signed certificate, made at start with the JDK's
 * keytool. Runs seed it with addAccount, addStore, addProduct, addCategory and addPrintJob.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves an HTTPS panel API from memory on a loopback port. start makes a self-signed certificate
 * with keytool the first time the class is used, then sets the JVM's default ProxySelector,
 * SSLContext and HTTPS socket factory so that HOST and SHOP_HOST go to this server and its
 * certificate is trusted. The accept loop gives each connection its own daemon thread, and a
 * connection must open with a CONNECT to one of those hosts before the tunnel is wrapped in TLS.
 * handle then reads one request and answers it with a stored file, the store or dashboard HTML
 * page, a live event stream or a JSON route. Accounts, tokens, files and stores are guarded by
 * this object's lock, and seq orders product, category and delete changes so that pull can send
 * only what changed after a client's cursor. Each pushed sync op is applied once per client_ref,
 * and a resent op gets the saved answer.
 */
public final class PanelBackend {
    public static final String HOST = "panel.example";

    /** The stores' own site, whose /store-files/ this server serves too. */
    public static final String SHOP_HOST = "shop.example";

    private static final String PASSWORD = "panelbackend";

    private static File keyStoreFile;

    private static SSLContext serverContext;

    private static volatile int proxyPort = -1;

    private static ProxySelector selector;

    private static final AtomicLong ids = new AtomicLong();

    // accounts by mobile, token -> mobile, stores by id
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Store> stores = new LinkedHashMap<>();
    private long seq;

    private final ServerSocket serverSocket;
    private volatile boolean running = true;

    /** One store and everything the server keeps for it. */
    public static final class Store {
        public final String id;
        public final String name;
        public final Set<String> members = new HashSet<>();
        public final Map<String, JSONObject> products = new LinkedHashMap<>();
        public final Map<String, Long> productSeq = new HashMap<>();
        public final Map<String, JSONObject> categories = new LinkedHashMap<>();
        public long categorySeq;
        public long deleteSeq;
        public final List<JSONObject> orders = new ArrayList<>();
        public final List<JSONObject> closedShifts = new ArrayList<>();
        public JSONObject openShift;
        public long lastNumber;
        // push results by client_ref, so a resent op gets the same answer
        public final Map<String, JSONObject> results = new HashMap<>();
        public final Map<String, JSONObject> stations = new LinkedHashMap<>();
        public final Map<String, JSONObject> jobs = new LinkedHashMap<>();
        public JSONObject vat = new JSONObject();
        final List<BlockingQueue<String>> listeners = new CopyOnWriteArrayList<>();

        Store(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private PanelBackend() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "panel-backend");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on a free port and points this JVM's https://panel.example at it. */
    public static synchronized PanelBackend start() throws Exception {
        SSLContext client = makeContexts();
        PanelBackend backend = new PanelBackend();
        if (selector == null) {
            ProxySelector previous = ProxySelector.getDefault();
            selector = new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    if (HOST.equalsIgnoreCase(uri.getHost()) || SHOP_HOST.equalsIgnoreCase(uri.getHost())) {
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                                new InetSocketAddress(InetAddress.getLoopbackAddress(), proxyPort)));
                    }
                    return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            };
        }
        // Each Robolectric sandbox loads this class anew; the JVM's selector must be this one's.
        ProxySelector.setDefault(selector);
        proxyPort = backend.port();
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return backend;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Stops serving; requests to panel.example then fail to connect. */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Store store : stores.values()) {
                for (BlockingQueue<String> queue : store.listeners) {
                    queue.offer("");
                }
            }
        }
    }

    // a self-signed certificate for panel.example, made once per JVM with keytool
    private static SSLContext makeContexts() throws Exception {
        if (keyStoreFile == null) {
            File file = File.createTempFile("panel-backend", ".p12");
            file.delete();
            file.deleteOnExit();
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "panel", "-keyalg", "EC",
                    "-groupname", "secp256r1", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST + ",dns:" + SHOP_HOST,
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0 || !file.exists()) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);
            keyStoreFile = file;
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            trust.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        return client;
    }

    // ---- seeding ----

    /** Adds (or renames) an account and returns a new token for it. */
    public synchronized String addAccount(String mobile, String fullName) {
        try {
            accounts.put(mobile, new JSONObject().put("mobile", mobile).put("fullName", fullName));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return token;
    }

    /** Serves data at a /store-files/ path, or at a static file's path of the panel. */
    public synchronized void addFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Adds a store that the given account may use and returns its id. */
    public synchronized String addStore(String mobile, String name) {
        Store store = new Store(newId(), name);
        store.members.add(mobile);
        stores.put(store.id, store);
        return store.id;
    }

    public synchronized Store store(String id) {
        return stores.get(id);
    }

    /** Adds a product, or merges the fields into the one with the same id; returns it. */
    public synchronized JSONObject addProduct(String storeId, JSONObject fields) throws JSONException {
        Store store = stores.get(storeId);
        String id = fields.optString("id");
        JSONObject product = store.products.get(id);
        String now = Instant.now().toString();
        if (product == null) {
            id = id.length() > 0 ? id : newId();
            product = new JSONObject().put("id", id).put("name", "").put("code", "").put("price", 0)
                    .put("quantity", 0).put("categoryId", "").put("createdAt", now);
            store.products.put(id, product);
        }
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id")) product.put(key, fields.get(key));
        }
        touch(store, product);
        return product;
    }

    public synchronized void removeProduct(String storeId, String productId) {
        Store store = stores.get(storeId);
        if (store.products.remove(productId) != null) {
            store.productSeq.remove(productId);
            store.deleteSeq = ++seq;
        }
    }

    /** Adds a category, or replaces the one with the same id; returns it. */
    public synchronized JSONObject addCategory(String storeId, JSONObject category) throws JSONException {
        Store store = stores.get(storeId);
        if (category.optString("id").length() == 0) category.put("id", newId());
        store.categories.put(category.getString("id"), category);
        store.categorySeq = ++seq;
        return category;
    }

    /** Queues a print job (printer or role, kind, png) and tells the store's live streams. */
    public synchronized JSONObject addPrintJob(String storeId, JSONObject job) throws JSONException {
        Store store = stores.get(storeId);
        if (job.optString("id").length() == 0) job.put("id", newId());
        job.put("status", "pending");
        store.jobs.put(job.getString("id"), job);
        int pending = 0;
        for (JSONObject j : store.jobs.values()) {
            if (j.optString("status").equals("pending")) pending++;
        }
        String event = new JSONObject().put("print_jobs", pending).toString();
        for (BlockingQueue<String> queue : store.listeners) {
            queue.offer(event);
        }
        return job;
    }

    private void touch(Store store, JSONObject product) throws JSONException {
        product.put("updatedAt", Instant.now().toString());
        store.productSeq.put(product.getString("id"), ++seq);
    }

    private static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000L, ids.incrementAndGet());
    }

    // ---- transport ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "panel-backend-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    // a CONNECT to panel.example is answered and the tunnel becomes the TLS connection
    private void serve(Socket plain) {
        try (Socket socket = plain) {
            if (!running) return;
            InputStream in = socket.getInputStream();
            String line = readLine(in);
            Map<String, String> headers = readHeaders(in);
            String[] parts = line == null ? new String[0] : line.split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2 || !parts[0].equals("CONNECT")
                    || !parts[1].toLowerCase().startsWith(HOST + ":") && !parts[1].toLowerCase().startsWith(SHOP_HOST + ":")) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket tls = (SSLSocket) serverContext.getSocketFactory()
                    .createSocket(socket, HOST, socket.getPort(), true)) {
                tls.setUseClientMode(false);
                handle(tls.getInputStream(), tls.getOutputStream());
            }
        } catch (Exception ignored) {
            // a dropped connection ends only its own worker
        }
    }

    private void handle(InputStream in, OutputStream out) throws Exception {
        String line = readLine(in);
        if (line == null) return;
        String[] parts = line.split(" ");
        Map<String, String> headers = readHeaders(in);
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0").trim());
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String target = parts[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0) {
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if (parts[0].equals("GET") && (path.startsWith("/store-files/") || path.startsWith("/_next/static/")
                || path.startsWith("/static/") || path.startsWith("/assets/"))) {
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file == null) {
                respond(out, 404, error("not found").toString());
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(file);
                out.flush();
            }
            return;
        }
        String mobile = accountOf(headers);
        // the store and dashboard pages
        if (parts[0].equals("GET") && mobile != null && (path.equals("/store") || path.equals("/dashboard"))) {
            StringBuilder names = new StringBuilder();
            synchronized (this) {
                for (Store store : stores.values()) {
                    if (store.members.contains(mobile) && (path.equals("/dashboard") || store.id.equals(query.get("site")))) {
                        names.append("<h1>").append(store.name).append("</h1>");
                    }
                }
            }
            respond(out, names.length() > 0 ? 200 : 404, "text/html",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + names + "</body></html>");
            return;
        }
        String[] segments = path.split("/");
        // /api/store/{id}/live stays open as an event stream
        if (parts[0].equals("GET") && segments.length == 5 && path.startsWith("/api/store/")
                && segments[4].equals("live")) {
            Store store;
            int code;
            synchronized (this) {
                store = stores.get(segments[3]);
                code = store == null ? 404 : mobile == null ? 401 : !store.members.contains(mobile) ? 403 : 200;
            }
            if (code != 200) {
                respond(out, code, error(code == 404 ? "not found" : "unauthorized").toString());
            } else {
                stream(store, out);
            }
            return;
        }
        int[] code = {200};
        JSONObject answer;
        synchronized (this) {
            answer = route(parts[0], path, segments, query, new String(body, StandardCharsets.UTF_8), mobile, code);
        }
        respond(out, code[0], answer.toString());
    }

    private void stream(Store store, OutputStream out) throws IOException, InterruptedException {
        BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        store.listeners.add(queue);
        try {
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/event-stream\r\nCache-Control: no-cache\r\n"
                    + "Connection: close\r\n\r\n: connected\n\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (running) {
                String event = queue.poll(20, TimeUnit.SECONDS);
                if (!running) break;
                out.write((event == null ? ": ping\n\n" : "data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } finally {
            store.listeners.remove(queue);
        }
    }

    private static void respond(OutputStream out, int code, String text) throws IOException {
        respond(out, code, "application/json", text);
    }

    private static void respond(OutputStream out, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + code + (code < 400 ? " OK" : " Error")
                + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    // the account behind the obrario_token (or auth_token) cookie or a Bearer header
    private synchronized String accountOf(Map<String, String> headers) {
        String auth = headers.getOrDefault("authorization", "");
        if (auth.startsWith("Bearer ") && tokens.containsKey(auth.substring(7))) {
            return tokens.get(auth.substring(7));
        }
        for (String cookie : headers.getOrDefault("cookie", "").split(";")) {
            String c = cookie.trim();
            for (String name : new String[]{"obrario_token=", "auth_token="}) {
                if (c.startsWith(name) && tokens.containsKey(c.substring(name.length()))) {
                    return tokens.get(c.substring(name.length()));
                }
            }
        }
        return null;
    }

    // ---- routes ----

    private JSONObject route(String method, String path, String[] segments, Map<String, String> query,
                             String body, String mobile, int[] code) throws JSONException {
        if (mobile == null) {
            code[0] = 401;
            return error("unauthorized").put("loggedIn", false);
        }
        if (method.equals("GET") && path.equals("/api/me")) {
            JSONObject account = accounts.get(mobile);
            return ok().put("loggedIn", true).put("mobile", mobile).put("fullName", account.optString("fullName"));
        }
        if (method.equals("GET") && path.equals("/api/my-shops")) {
            JSONArray shops = new JSONArray();
            for (Store store : stores.values()) {
                if (store.members.contains(mobile)) shops.put(new JSONObject().put("id", store.id).put("name", store.name));
            }
            return ok().put("shops", shops);
        }
        Store store = segments.length > 4 && path.startsWith("/api/store/") ? stores.get(segments[3]) : null;
        if (store == null) {
            code[0] = 404;
            return error("not found");
        }
        if (!store.members.contains(mobile)) {
            code[0] = 403;
            return error("forbidden");
        }
        String sub = path.substring(("/api/store/" + store.id).length());
        String call = method + " " + sub;
        switch (call) {
            case "GET /sync/pull":
                return pull(store, query);
            case "POST /sync/push": {
                JSONArray ops = new JSONObject(body).optJSONArray("ops");
                JSONArray results = new JSONArray();
                for (int i = 0; ops != null && i < ops.length(); i++) {
                    results.put(apply(store, ops.getJSONObject(i), mobile));
                }
                return ok().put("results", results).put("server_time", System.currentTimeMillis())
                        .put("shift", shiftOrNull(store.openShift));
            }
            case "GET /products": {
                JSONArray products = new JSONArray();
                for (JSONObject p : store.products.values()) products.put(p);
                return ok().put("products", products).put("total", products.length()).put("shopBase", shopBase(store));
            }
            case "GET /categories":
                return ok().put("categories", new JSONArray(store.categories.values()));
            case "GET /orders":
                return ok().put("orders", new JSONArray(store.orders)).put("total", store.orders.size());
            case "GET /pos-shift":
                return ok().put("shift", shiftOrNull(store.openShift));
            case "GET /pos-shift/report": {
                String id = query.getOrDefault("id", "");
                JSONObject shift = id.length() == 0 || id.equals("current") ? store.openShift : null;
                for (JSONObject s : store.closedShifts) {
                    if (s.optString("id").equals(id)) shift = s;
                }
                if (shift == null) {
                    code[0] = id.length() == 0 || id.equals("current") ? 409 : 404;
                    return error("no shift").put("need_shift", code[0] == 409);
                }
                return ok().put("shift", shift).put("vat_enabled", store.vat.optBoolean("enabled"))
                        .put("vat_rate", store.vat.optDouble("rate", 0)).put("vat_trn", store.vat.optString("trn"));
            }
            case "GET /pos-shift/history": {
                int page = Math.max(1, parseInt(query.get("page"), 1));
                JSONArray shifts = new JSONArray();
                for (int i = store.closedShifts.size() - 1 - (page - 1) * 20, n = 0; i >= 0 && n < 20; i--, n++) {
                    shifts.put(store.closedShifts.get(i));
                }
                return ok().put("shifts", shifts).put("total", store.closedShifts.size()).put("page", page).put("per", 20);
            }
            case "POST /print-station": {
                JSONObject station = new JSONObject(body);
                if (station.optString("id").length() == 0) {
                    code[0] = 400;
                    return error("station id required");
                }
                station.put("last_seen", System.currentTimeMillis());
                store.stations.put(station.getString("id"), station);
                return ok().put("station", station);
            }
            case "POST /print-station/log": {
                JSONObject upload = new JSONObject(body);
                JSONObject station = store.stations.get(upload.optString("id"));
                if (station == null) {
                    code[0] = 404;
                    return error("station not registered");
                }
                JSONArray log = station.optJSONArray("log");
                if (log == null) station.put("log", log = new JSONArray());
                JSONArray entries = upload.optJSONArray("entries");
                for (int i = 0; entries != null && i < entries.length(); i++) log.put(entries.get(i));
                return ok();
            }
            case "GET /print-stations":
                return ok().put("stations", new JSONArray(store.stations.values()));
            case "GET /print-jobs": {
                JSONObject station = store.stations.get(query.getOrDefault("station", ""));
                if (station == null) {
                    code[0] = 404;
                    return error("station not registered");
                }
                station.put("last_seen", System.currentTimeMillis());
                JSONArray jobs = new JSONArray();
                for (JSONObject job : store.jobs.values()) {
                    String target = job.optString("station");
                    if (job.optString("status").equals("pending") && (target.length() == 0 || target.equals(station.optString("id")))) {
                        jobs.put(job);
                    }
                }
                return ok().put("jobs", jobs);
            }
            default:
                break;
        }
        if (method.equals("GET") && sub.startsWith("/orders/")) {
            for (JSONObject order : store.orders) {
                if (order.optString("id").equals(sub.substring(8))) return ok().put("order", order);
            }
        }
        if (method.equals("POST") && sub.startsWith("/print-jobs/") && sub.endsWith("/done")) {
            JSONObject job = store.jobs.get(sub.substring(12, sub.length() - 5));
            if (job != null) {
                JSONObject result = new JSONObject(body);
                job.put("status", result.optBoolean("ok") ? "done" : "failed").put("error", result.optString("error"));
                return ok();
            }
        }
        code[0] = 404;
        return error("not found");
    }

    // products and categories changed after the cursor; everything on a full pull
    private JSONObject pull(Store store, Map<String, String> query) throws JSONException {
        boolean full = query.containsKey("full");
        long since = full ? 0 : parseLong(query.get("since"));
        JSONArray products = new JSONArray();
        JSONArray productIds = new JSONArray();
        for (JSONObject p : store.products.values()) {
            productIds.put(p.getString("id"));
            if (store.productSeq.get(p.getString("id")) > since) products.put(p);
        }
        JSONObject answer = ok().put("products", products).put("cursor", seq)
                .put("server_time", System.currentTimeMillis()).put("shopBase", shopBase(store))
                .put("has_shift", store.openShift != null).put("shift", shiftOrNull(store.openShift)).put("vat", store.vat);
        if (full || store.deleteSeq > since) answer.put("product_ids", productIds);
        if (full || store.categorySeq > since) answer.put("categories", new JSONArray(store.categories.values()));
        return answer;
    }

    // applies one pushed op: ok with a server id, or conflict with a message
    private JSONObject apply(Store store, JSONObject op, String mobile) throws JSONException {
        String ref = op.optString("client_ref");
        JSONObject earlier = store.results.get(ref);
        if (earlier != null) return earlier;
        JSONObject data = op.optJSONObject("data");
        if (data == null) data = new JSONObject();
        String by = accounts.get(mobile).optString("fullName");
        long at = op.optLong("at", System.currentTimeMillis());
        JSONObject open = store.openShift;
        JSONObject response = ok();
        String serverId;
        String kind = op.optString("kind");
        if (open == null && (kind.equals("shift_close") || kind.equals("cash") || kind.equals("cash_undo") || kind.equals("sale"))) {
            return conflict(store, ref, "no open shift", true);
        }
        switch (kind) {
            case "shift_open": {
                if (open != null) return conflict(store, ref, "a shift is already open", false);
                double opening = round(data.optDouble("opening", 0));
                open = new JSONObject().put("id", newId()).put("number", ++store.lastNumber).put("status", "open")
                        .put("opened_at", at).put("opened_by", by).put("opening", opening).put("closed_at", 0)
                        .put("closed_by", "").put("note", "").put("expected", opening).put("entries", new JSONArray())
                        .put("totals", new JSONObject().put("sales", 0).put("items_total", 0).put("discounts", 0)
                                .put("total", 0).put("net", 0).put("cash", 0).put("card", 0).put("cheque", 0)
                                .put("pay_in", 0).put("pay_out", 0).put("expected", opening));
                store.openShift = open;
                serverId = open.getString("id");
                response.put("shift", open);
                break;
            }
            case "shift_close": {
                double counted = round(data.optDouble("counted", 0));
                open.put("status", "closed").put("closed_at", at).put("closed_by", by).put("note", data.optString("note"))
                        .put("counted", counted).put("diff", round(counted - open.optDouble("expected")));
                store.closedShifts.add(open);
                store.openShift = null;
                serverId = open.getString("id");
                response.put("shift", JSONObject.NULL).put("closed", open);
                break;
            }
            case "cash": {
                double amount = round(data.optDouble("amount", 0));
                String type = data.optString("type").equals("in") ? "in" : "out";
                serverId = newId();
                open.getJSONArray("entries").put(new JSONObject().put("id", serverId).put("client_ref", ref).put("type", type)
                        .put("kind", data.optString("kind")).put("amount", amount).put("note", data.optString("note"))
                        .put("by", by).put("at", at).put("undone", false));
                addTotal(open, type.equals("in") ? "pay_in" : "pay_out", amount);
                addExpected(open, type.equals("in") ? amount : -amount);
                response.put("shift", open);
                break;
            }
            case "cash_undo": {
                JSONObject entry = null;
                JSONArray entries = open.getJSONArray("entries");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject e = entries.getJSONObject(i);
                    String id = data.optString("id");
                    if ((e.optString("id").equals(id) || e.optString("client_ref").equals(id)) && !e.optBoolean("undone")) entry = e;
                }
                if (entry == null) return conflict(store, ref, "no such cash entry", false);
                entry.put("undone", true);
                double amount = entry.optDouble("amount");
                boolean in = entry.optString("type").equals("in");
                addTotal(open, in ? "pay_in" : "pay_out", -amount);
                addExpected(open, in ? -amount : amount);
                serverId = entry.getString("id");
                response.put("shift", open);
                break;
            }
            case "sale": {
                JSONArray items = data.optJSONArray("items");
                if (items == null || items.length() == 0) return conflict(store, ref, "empty cart", false);
                long gross = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject product = store.products.get(item.optString("product_id"));
                    if (product == null) return conflict(store, ref, "unknown product " + item.optString("product_id"), false);
                    if (product.optLong("quantity") < item.optLong("qty")) {
                        return conflict(store, ref, "not enough stock of " + product.optString("name"), false);
                    }
                    gross += item.optLong("price") * item.optLong("qty");
                }
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    JSONObject product = store.products.get(item.optString("product_id"));
                    product.put("quantity", product.optLong("quantity") - item.optLong("qty"));
                    touch(store, product);
                }
                long discount = Math.max(0, Math.min(data.optLong("discount"), gross));
                long net = gross - discount;
                String pay = data.optString("pay", "cash");
                long cash = data.optLong("cash");
                long card = data.optLong("card");
                if (pay.equals("cheque")) {
                    cash = 0;
                    card = 0;
                    addTotal(open, "cheque", net);
                } else if (cash == 0 && card == 0) {
                    cash = pay.equals("card") ? 0 : net;
                    card = pay.equals("card") ? net : 0;
                }
                addTotal(open, "sales", 1);
                addTotal(open, "items_total", gross);
                addTotal(open, "discounts", discount);
                addTotal(open, "total", net);
                addTotal(open, "net", net);
                addTotal(open, "cash", cash);
                addTotal(open, "card", card);
                addExpected(open, cash);
                JSONObject order = new JSONObject().put("id", newId()).put("number", store.orders.size() + 1)
                        .put("shift_id", open.getString("id")).put("items", items).put("items_total", gross)
                        .put("discount", discount).put("total", net).put("pay", pay).put("by", by).put("at", at);
                store.orders.add(order);
                serverId = order.getString("id");
                response.put("order", order).put("order_number", order.get("number")).put("shift", open);
                break;
            }
            default:
                return conflict(store, ref, "unknown op " + kind, false);
        }
        // a copy, so later ops don't change an answer already given
        JSONObject result = new JSONObject(new JSONObject().put("client_ref", ref).put("status", "ok")
                .put("server_id", serverId).put("response", response).toString());
        store.results.put(ref, result);
        return result;
    }

    private static JSONObject conflict(Store store, String ref, String message, boolean needShift) throws JSONException {
        JSONObject result = new JSONObject().put("client_ref", ref).put("status", "conflict")
                .put("response", error(message).put("need_shift", needShift));
        store.results.put(ref, result);
        return result;
    }

    private static void addTotal(JSONObject shift, String key, double amount) throws JSONException {
        JSONObject totals = shift.getJSONObject("totals");
        totals.put(key, round(totals.optDouble(key, 0) + amount));
    }

    private static void addExpected(JSONObject shift, double amount) throws JSONException {
        shift.put("expected", round(shift.optDouble("expected", 0) + amount));
        addTotal(shift, "expected", amount);
    }

    private static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    private static Object shiftOrNull(JSONObject shift) {
        return shift == null ? JSONObject.NULL : shift;
    }

    private static String shopBase(Store store) {
        return "https://shop.example/" + store.id;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }
}
