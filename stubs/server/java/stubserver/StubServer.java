// Stand-in for the servers the app calls (api.service.example, www.appvendor.example, api.weixin.qq.com): starts them in this JVM and offers test hooks.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static stubserver.Http.map;

/**
 * HTTPS on port 443 (api.service.example, www.appvendor.example, api.weixin.qq.com, told apart by
 * the Host header; key store server.p12); plain HTTP on port 80 takes only the stand-in's own
 * device input (/stand-in/...) and refuses the services with 403, on the loopback address that
 * -Djdk.net.hosts.file=stubs/hosts gives api.service.example. Seed files and the key store are read from
 * -Dstubserver.dir (default stubs/server, relative to the working directory); SMS codes are
 * printed and appended to target/stand-in-sms.log.
 */
public final class StubServer {

    private static final Http.Router ROUTER = new Http.Router();
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    static {
        UserApi.routes(ROUTER);
        DeviceApi.routes(ROUTER);
        MessageApi.routes(ROUTER);
        WeChat.routes(ROUTER);
    }

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();
    }

    /** Starts both servers unless they run; keeps the state there is (the seed state at first). */
    public static synchronized void start() {
        if (http != null) return;
        Store.get();
        try {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            InetAddress local = InetAddress.getByName("api.service.example");
            http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            http.createContext("/", StubServer::handle);
            http.setExecutor(pool);
            https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::handle);
            https.setExecutor(pool);
            http.start();
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server cannot listen on ports 80/443: " + e, e);
        }
        System.out.println("[stand-in server] listening on " + http.getAddress() + " and " + https.getAddress());
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    /** Back to the seed state: users, devices, binds, messages, codes and tokens as the seed files give them. */
    public static void reset() {
        Store.reset();
    }

    /** The last SMS code sent to the phone (used up or not), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (Store.LOCK) {
            return Store.get().smsInbox.get(phone);
        }
    }

    /** Expires every token of the user (by phone or user id): the next call with one gets 401. */
    public static void expireTokens(String phoneOrUserId) {
        synchronized (Store.LOCK) {
            Store s = Store.get();
            Store.User u = s.userByPhone(phoneOrUserId) != null ? s.userByPhone(phoneOrUserId) : s.user(phoneOrUserId);
            if (u == null) throw new IllegalArgumentException("unknown user " + phoneOrUserId);
            for (Store.Token t : s.tokens.values()) if (t.userId.equals(u.userId)) t.expires = 0;
        }
    }

    /** Alarm on a device: msgTitle null = "Alarm" ("A_Alarm" for YKDL), line null = "1" for YKDL. */
    public static void raiseAlarm(String imei, String msgTitle, String line) {
        device(imei, "alarm", msgTitle, line);
    }

    /** Fault on a device: msgTitle null = "Fault". */
    public static void raiseFault(String imei, String msgTitle) {
        device(imei, "fault", msgTitle, null);
    }

    public static void clearDevice(String imei) {
        device(imei, "clear", null, null);
    }

    /** The feedback received so far: maps with userId, content, contact. */
    public static List<Map<String, String>> feedback() {
        synchronized (Store.LOCK) {
            return new ArrayList<>(Store.get().feedback);
        }
    }

    /** The user's binds in bind order: maps with imei, gdGps, communityCode, bigStreet. */
    public static List<Map<String, String>> binds(String phone) {
        synchronized (Store.LOCK) {
            List<Map<String, String>> list = new ArrayList<>();
            for (Store.Bind b : Store.get().bindsOf(Store.get().userByPhone(phone).userId)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("imei", b.imei);
                m.put("gdGps", b.gps);
                m.put("communityCode", b.communityCode == null ? null : String.valueOf(b.communityCode));
                m.put("bigStreet", b.bigStreet);
                list.add(m);
            }
            return list;
        }
    }

    /** The version system/checkApkVersion offers (the seed gives one newer than the app's). */
    public static void setApkVersion(String version) {
        synchronized (Store.LOCK) {
            Store.get().apk.version = version;
        }
    }

    private static void device(String imei, String action, String msgTitle, String line) {
        synchronized (Store.LOCK) {
            if (!Store.get().devices.containsKey(imei)) throw new IllegalArgumentException("unknown device " + imei);
            DeviceApi.input(imei, action, msgTitle, line);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubserver.dir", "stubs/server"), "server.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange ex) {
        try {
            Http.Reply reply;
            try {
                reply = ex instanceof HttpsExchange || ex.getRequestURI().getPath().startsWith("/stand-in/")
                        ? ROUTER.dispatch(new Http.Req(ex))
                        : Http.json(403, map("error", "https_required", "error_description", "HTTPS only"));
            } catch (Exception e) {
                e.printStackTrace();
                reply = Http.json(500, map("error", "server_error", "error_description", String.valueOf(e)));
            }
            reply.send(ex);
        } catch (IOException e) {
            ex.close();
        }
    }
}
