// Stand-in for the platform API / geo service, not the real one: HTTPS plumbing, routing and the public API.
package com.veltalix.demorestaurant.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import static com.veltalix.demorestaurant.standin.J.*;

/**
 * A small working replacement of the platform API (https://api.platform.example:8089) and the geo
 * service (https://geo.platform.example/v1/) for app runs and tests. State lives in memory and is
 * seeded from seed.json. When both ports are equal one server answers both, geo being every path
 * under /v1/.
 */
public final class StandInServer {
    private static final List<String> SUITES = List.of("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_DHE_RSA_WITH_AES_256_CBC_SHA");

    final Map<String, Tenant> tenants = new LinkedHashMap<>();
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final Map<String, String> lastSms = new ConcurrentHashMap<>();      // phone digits -> last code
    final Map<String, byte[]> files = new ConcurrentHashMap<>();        // uploaded avatars
    final AtomicInteger seq = new AtomicInteger(1000);
    final long started = now();
    volatile long orderStepMillis = Long.getLong("standin.order.step.ms", 3000);
    private final List<HttpsServer> servers = new ArrayList<>();
    private ExecutorService pool;
    private String defaultTenant;
    private byte[] placeholderPng = new byte[0];
    private int apiPort, geoPort;

    private StandInServer() {}

    /** Starts the stand-in; port 0 picks a free port (see {@link #apiPort()}). Equal ports mean one server. */
    public static StandInServer start(int apiPort, int geoPort) {
        StandInServer s = new StandInServer();
        try {
            s.open(apiPort, geoPort);
        } catch (IOException | java.security.GeneralSecurityException e) {
            s.stop();
            throw new IllegalStateException("stand-in server could not start: " + e.getMessage(), e);
        }
        return s;
    }

    public void stop() {
        servers.forEach(server -> server.stop(0));
        servers.clear();
        if (pool != null) pool.shutdownNow();
    }

    public int apiPort() { return apiPort; }

    public int geoPort() { return geoPort; }

    /** The last SMS code sent to the phone (any formatting; digits are compared), or null. */
    public String lastSmsCode(String phone) { return lastSms.get(digits(phone)); }

    /** Sets a setting of every tenant; FIRST_SCREEN takes the screen type ("map" or "shop"). */
    public synchronized void setSetting(String name, String value) {
        for (String id : tenants.keySet()) setSetting(id, name, value);
    }

    /** Sets a setting of one tenant ("MIN_CLIENT_VERSION" sets the version below which NEED_UPDATE_APP_VERSION is answered). */
    public synchronized void setSetting(String tenantId, String name, String value) {
        Tenant t = tenants.get(tenantId);
        if (t == null) throw new IllegalArgumentException("unknown tenant " + tenantId);
        if ("MIN_CLIENT_VERSION".equals(name)) {
            t.seed.addProperty("_min_client_version", value);
        } else if ("FIRST_SCREEN".equals(name)) {
            JsonObject fs = obj(t.settings, "FIRST_SCREEN");
            if (fs == null) t.settings.add("FIRST_SCREEN", fs = new JsonObject());
            fs.addProperty("type_screen", value);
        } else if (value == null) {
            t.settings.remove(name);
        } else {
            t.settings.addProperty(name, value);
        }
    }

    /** How long an order stays in a status before the next poll moves it on (default 3000 ms). */
    public void setOrderStepMillis(long millis) { orderStepMillis = millis; }

    /** What the default tenant keeps of an order (status, cost, reject cause, rating, review, tips, messages, passenger, additional options), or null. */
    public synchronized Map<String, Object> orderRecord(String orderId) {
        Tenant.Order o = defaultTenant().order(orderId);
        return o == null ? null : m("status", Orders.status(o)[1], "cost", o.cost, "reject_cause", o.rejectCause, "rating", o.rating,
                "review", o.reviewText, "tips", o.tips, "messages", List.copyOf(o.messages), "address", List.copyOf(o.addresses),
                "passenger", o.passenger, "additional_options", o.additionalOptions);
    }

    public static void main(String[] args) throws InterruptedException {
        int api = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        int geo = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        StandInServer s = start(api, geo);
        System.out.println("Stand-in platform API on https://api.platform.example:" + s.apiPort()
                + "/ and geo service on https://geo.platform.example:" + s.geoPort() + "/v1/ (not the real services)");
        CountDownLatch forever = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        forever.await();
    }

    // ---- internals ----

    String apiBase() { return "https://api.platform.example:" + apiPort; }

    Tenant defaultTenant() { return tenants.get(defaultTenant); }

    private void open(int api, int geo) throws IOException, java.security.GeneralSecurityException {
        SSLContext ssl = sslContext();
        pool = Executors.newFixedThreadPool(8);
        HttpsServer apiServer = server(api, ssl);
        apiPort = apiServer.getAddress().getPort();
        geoPort = apiPort;
        if (geo != api) geoPort = server(geo, ssl).getAddress().getPort();
        loadSeed();
        placeholderPng = placeholder();
        new TenantInfo(this).register(routes);
        new Clients(this).register(routes);
        new Orders(this).register(routes);
        new Shop(this).register(routes);
        new Trips(this).register(routes);
        new Geo(this).register(routes);
        routes.put("files", q -> new Req.Raw(200, "image/png", files.getOrDefault(q.pathId, placeholderPng)));
        servers.forEach(HttpsServer::start);
    }

    private HttpsServer server(int port, SSLContext ssl) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ssl.getDefaultSSLParameters();
                List<String> supported = Arrays.asList(ssl.getSupportedSSLParameters().getCipherSuites());
                p.setProtocols(new String[]{"TLSv1.2"});
                p.setCipherSuites(SUITES.stream().filter(supported::contains).toArray(String[]::new));
                params.setSSLParameters(p);
            }
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        servers.add(server);
        return server;
    }

    private static SSLContext sslContext() throws IOException, java.security.GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServer.class.getResourceAsStream("/stand-in.p12")) {
            if (in == null) throw new IOException("stand-in.p12 missing from the classpath");
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLSv1.2");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void loadSeed() throws IOException {
        String file = System.getProperty("standin.seed");
        String text;
        if (file != null) {
            text = Files.readString(Paths.get(file));
        } else {
            try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
                if (in == null) throw new IOException("seed.json missing from the classpath");
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        JsonObject seed = JsonParser.parseString(text.replace("{api}", apiBase())).getAsJsonObject();
        defaultTenant = s(seed, "default_tenant");
        obj(seed, "tenants").entrySet().forEach(e -> tenants.put(e.getKey(), new Tenant(e.getKey(), e.getValue().getAsJsonObject(), started)));
        if (!tenants.containsKey(defaultTenant)) defaultTenant = tenants.keySet().iterator().next();
        int maxClient = tenants.values().stream().flatMap(t -> t.clients.values().stream()).mapToInt(c -> c.id).max().orElse(5000);
        seq.set(Math.max(seq.get(), maxClient));
    }

    private static byte[] placeholder() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3F, 0x8E, 0xD8));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The tenant named by the tenantid header (or tenant_id parameter); unknown ids get the default tenant's data. */
    private Tenant tenantOf(Req q) {
        String id = q.header("tenantid");
        if (id.isEmpty()) id = q.get("tenant_id");
        return tenants.getOrDefault(id, defaultTenant());
    }

    private Object dispatch(Req q) {
        String p = q.path.startsWith("/") ? q.path.substring(1) : q.path;
        String key = p;
        if (p.startsWith("v1/")) key = "geo:" + p.substring(3);
        else if (p.startsWith("get_news/")) { key = "get_news/{id}"; q.pathId = p.substring(9); }
        else if (p.startsWith("files/")) { key = "files"; q.pathId = p.substring(6); }
        q.t = tenantOf(q);
        Function<Req, Object> route = routes.get(key);
        if (route == null) return new Req.Raw(404, "application/json; charset=utf-8",
                GSON.toJson(err("METHOD_NOT_FOUND")).getBytes(StandardCharsets.UTF_8));
        if ((key.equals("get_tenant_city_list") || key.equals("settings"))
                && older(q.header("versionclient"), s(q.t.seed, "_min_client_version"))) return err("NEED_UPDATE_APP_VERSION");
        return route.apply(q);
    }

    /** True when version a (e.g. "2.2.8") is lower than version b. */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? (int) num(x[i]) : 0, v = i < y.length ? (int) num(y[i]) : 0;
            if (u != v) return u < v;
        }
        return false;
    }

    private void handle(HttpExchange ex) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        int status = 500;
        String info = "";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Req q = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            Object answer;
            synchronized (this) {
                answer = dispatch(q);
            }
            Req.Raw raw;
            if (answer instanceof Req.Raw r) {
                raw = r;
            } else {
                if (answer instanceof Map<?, ?> map && map.get("info") != null) info = map.get("code") + " " + map.get("info");
                raw = new Req.Raw(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
            status = raw.status();
            ex.getResponseHeaders().set("Content-Type", raw.contentType());
            ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
            ex.getResponseBody().write(raw.body());
        } catch (Exception e) {
            info = e.toString();
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
            System.out.println(line + " -> " + status + (info.isEmpty() ? "" : " " + info));
        }
    }

    /** Prints the code and appends it to the file named by standin.sms.file (default target/stand-in-sms.txt). */
    void sms(String phone, String code) {
        lastSms.put(digits(phone), code);
        String line = "SMS code for " + phone + ": " + code;
        System.out.println(line);
        try {
            Path file = Paths.get(System.getProperty("standin.sms.file", "target/stand-in-sms.txt"));
            if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, line + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("could not write the SMS file: " + e);
        }
    }
}
