// Stand-in for the app's servers: their state in memory (users, tokens, SMS codes, devices, binds, messages), seeded from devices.json and seed.json.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Http.map;

final class Store {

    static final Object LOCK = new Object();
    static final String API_HOST = "api.service.example";
    /** Token lifetime in seconds: six days, what the client assumes for tokens it gets in headers. */
    static final long TOKEN_SECONDS = 518400;
    static final long CODE_MILLIS = 5 * 60_000L;
    static final long VERIFIED_MILLIS = 10 * 60_000L;

    private static Store current;

    static Store get() {
        synchronized (LOCK) {
            if (current == null) current = new Store();
            return current;
        }
    }

    static void reset() {
        synchronized (LOCK) {
            current = new Store();
        }
    }

    static final class User {
        String userId, phone, password, nickName, avatar, openid, avatarColor;
        List<Bind> binds;
    }

    static final class Bind {
        String userId, imei, customName, gps, bigStreet, communityAddress;
        Long communityCode;
    }

    static final class Type {
        String deviceTypeId, id, deviceDesc, deviceDescEn, communicationType, color, created;
    }

    static final class Dev {
        String imei, type, status, gps, location, concentration, voltage, electricity, temperature, electricLeakage, created;
        Integer battery;
        transient String state = "NORMAL";
        transient long normalSince;
    }

    static final class Msg {
        String id, userId, imei, category, msgTitle, line, customName, deviceTypeId, all;
        long createAt;
        int read;
    }

    static final class WxUser {
        String openid, nickname;
    }

    static final class Community {
        long communityCode;
        String communityName;
    }

    static final class Apk {
        String version, whatsNewCn, whatsNewEn;
    }

    static final class Sms {
        String code;
        int type;
        long sent, verifiedAt;
    }

    static final class Token {
        String userId;
        long expires;
    }

    private static final class SeedMsg {
        String phone, imei, category, msgTitle, line;
        boolean read;
        double hoursAgo;
    }

    private static final class Seed {
        List<Type> types;
        List<Dev> devices;
        List<User> users;
        List<WxUser> wechatUsers;
        List<SeedMsg> messages;
        Map<String, List<Community>> communities;
        Apk apk;
    }

    final long started = System.currentTimeMillis();
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> aliases = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    /** The last code sent to each phone, used up or not: what the phone's owner reads. */
    final Map<String, String> smsInbox = new HashMap<>();
    final Map<String, List<Long>> smsSent = new HashMap<>();
    final Map<String, Type> types = new LinkedHashMap<>();
    final Map<String, Dev> devices = new LinkedHashMap<>();
    final Map<String, Dev> seedDevices = new HashMap<>();
    final List<Bind> binds = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, List<Community>> communities;
    final List<Map<String, String>> feedback = new ArrayList<>();
    final Map<String, WxUser> wxUsers = new LinkedHashMap<>();
    final Map<String, String> wxCodes = new HashMap<>();
    final Map<String, String> wxTokens = new HashMap<>();
    Apk apk;
    private int seq = 100;

    private Store() {
        Seed d = read("devices.json");
        Seed s = read("seed.json");
        for (Type t : d.types) types.put(t.deviceTypeId, t);
        for (Dev dev : d.devices) {
            dev.state = "NORMAL";
            dev.normalSince = started;
            devices.put(dev.imei, dev);
            seedDevices.put(dev.imei, Http.GSON.fromJson(Http.GSON.toJson(dev), Dev.class));
        }
        communities = s.communities;
        apk = s.apk;
        for (WxUser w : s.wechatUsers) wxUsers.put(w.openid, w);
        for (User u : s.users) {
            users.put(u.userId, u);
            u.avatar = u.avatarColor == null ? "" : png(u.avatarColor, 96);
            for (Bind b : u.binds == null ? new ArrayList<Bind>() : u.binds) {
                bind(u.userId, b.imei, null, b.communityCode, b.bigStreet).customName = b.customName;
            }
            u.binds = null;
        }
        for (SeedMsg m : s.messages) {
            Dev then = Http.GSON.fromJson(Http.GSON.toJson(devices.get(m.imei)), Dev.class);
            boolean alarm = "Alarm".equals(m.category);
            then.state = alarm ? "ALARM" : "FAULT";
            if (alarm) alarmValues(then, m.msgTitle);
            Msg msg = addMessage(userByPhone(m.phone).userId, then, m.category, m.msgTitle, m.line,
                    started - (long) (m.hoursAgo * 3600_000L));
            msg.read = m.read ? 1 : 0;
        }
    }

    private static Seed read(String name) {
        Path p = Paths.get(System.getProperty("stubserver.dir", "stubs/server"), name);
        try {
            return Http.GSON.fromJson(new String(Files.readAllBytes(p), StandardCharsets.UTF_8), new TypeToken<Seed>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read seed file " + p.toAbsolutePath()
                    + " (run from the project root or set -Dstubserver.dir)", e);
        }
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    // ---- users and tokens

    User user(String id) {
        if (id == null) return null;
        return users.get(aliases.getOrDefault(id, id));
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    User userByOpenid(String openid) {
        for (User u : users.values()) if (openid != null && openid.equals(u.openid)) return u;
        return null;
    }

    Map<String, Object> userView(User u) {
        return map("userId", u.userId, "nickName", u.nickName, "mobileCode", u.phone, "imageUrl", u.avatar,
                "isBind", u.openid != null ? 1 : 0, "openidApp", u.openid);
    }

    String issueToken(String userId) {
        String t = UUID.randomUUID().toString();
        Token tk = new Token();
        tk.userId = userId;
        tk.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        tokens.put(t, tk);
        return t;
    }

    /** Checks the Bearer token of a request to the API host: 401 when it is unknown or expired, or missing where needed. */
    Http.Reply checkToken(Http.Req r, boolean required) {
        if (!API_HOST.equals(r.host)) return null;
        String t = r.bearer();
        if (t == null) {
            return required ? Http.json(401, map("error", "unauthorized", "error_description", "Full authentication is required to access this resource")) : null;
        }
        Token tk = tokens.get(t);
        if (tk == null) return Http.json(401, map("error", "invalid_token", "error_description", "Invalid access token: " + t));
        if (tk.expires < System.currentTimeMillis()) {
            return Http.json(401, map("error", "invalid_token", "error_description", "Access token expired: " + t));
        }
        r.tokenUser = user(tk.userId) == null ? null : user(tk.userId).userId;
        return null;
    }

    /** Moves everything of user `from` to user `to` (binds, messages, tokens) and drops `from`. */
    void merge(User from, User to) {
        for (Bind b : binds) {
            if (b.userId.equals(from.userId) && findBind(to.userId, b.imei) == null) b.userId = to.userId;
        }
        binds.removeIf(b -> b.userId.equals(from.userId));
        for (Msg m : messages) if (m.userId.equals(from.userId)) m.userId = to.userId;
        for (Token t : tokens.values()) if (t.userId.equals(from.userId)) t.userId = to.userId;
        aliases.replaceAll((k, v) -> v.equals(from.userId) ? to.userId : v);
        aliases.put(from.userId, to.userId);
        users.remove(from.userId);
    }

    // ---- SMS codes

    /** Makes and logs a code for the phone; answers 0 or the refusal code. */
    int sendSms(String phone, int type) {
        if (phone == null || !phone.matches("1\\d{10}") || type < 1 || type > 5) return 11007;
        boolean registered = userByPhone(phone) != null;
        if ((type == 1 || type == 4) && registered) return 11002;
        if ((type == 2 || type == 3) && !registered) return 11003;
        long now = System.currentTimeMillis();
        List<Long> sent = smsSent.computeIfAbsent(phone, k -> new ArrayList<>());
        sent.removeIf(t -> now - t > 24 * 3600_000L);
        if (!sent.isEmpty() && now - sent.get(sent.size() - 1) < 60_000L) return 11005;
        if (sent.size() >= 10) return 11004;
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1_000_000));
        s.type = type;
        s.sent = now;
        sms.put(phone, s);
        smsInbox.put(phone, s.code);
        sent.add(now);
        String[] names = {"", "register", "reset password", "login", "change phone", "bind phone"};
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)) + " SMS to " + phone
                + " (type " + type + ", " + names[type] + "): code " + s.code;
        System.out.println("[stand-in server] " + line);
        try {
            Path log = Paths.get("target", "stand-in-sms.log");
            Files.createDirectories(log.getParent());
            Files.write(log, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[stand-in server] cannot write target/stand-in-sms.log: " + e);
        }
        return 0;
    }

    /** Checks the phone's latest code (any type); a match marks it verified. */
    int checkSms(String phone, String code) {
        if (code == null || code.trim().isEmpty()) return 11009;
        Sms s = sms.get(phone);
        if (s == null || System.currentTimeMillis() - s.sent > CODE_MILLIS) return 11008;
        if (!s.code.equals(code.trim())) return 11006;
        s.verifiedAt = System.currentTimeMillis();
        return 0;
    }

    /** Uses up the phone's code of this type: given as `code`, or (code null) verified before. */
    boolean useSms(String phone, int type, String code) {
        Sms s = sms.get(phone);
        long now = System.currentTimeMillis();
        if (s == null || s.type != type || now - s.sent > CODE_MILLIS + VERIFIED_MILLIS) return false;
        boolean ok = code != null ? now - s.sent <= CODE_MILLIS && s.code.equals(code.trim())
                : s.verifiedAt > 0 && now - s.verifiedAt <= VERIFIED_MILLIS;
        if (ok) sms.remove(phone);
        return ok;
    }

    /** Whether the phone holds a verified code of this type, without using it up. */
    boolean smsVerified(String phone, int type) {
        Sms s = sms.get(phone);
        return s != null && s.type == type && s.verifiedAt > 0 && System.currentTimeMillis() - s.verifiedAt <= VERIFIED_MILLIS;
    }

    // ---- devices, binds, messages

    Bind findBind(String userId, String imei) {
        for (Bind b : binds) if (b.userId.equals(userId) && b.imei.equals(imei)) return b;
        return null;
    }

    List<Bind> bindsOf(String userId) {
        List<Bind> out = new ArrayList<>();
        for (Bind b : binds) if (b.userId.equals(userId)) out.add(b);
        return out;
    }

    /** Binds (or re-binds, keeping the custom name) a known device to a user. */
    Bind bind(String userId, String imei, String gps, Long communityCode, String bigStreet) {
        Bind b = findBind(userId, imei);
        if (b == null) {
            b = new Bind();
            b.userId = userId;
            b.imei = imei;
            Dev d = devices.get(imei);
            b.customName = types.get(d.type).deviceDesc + "-" + imei.substring(imei.length() - 4);
            binds.add(b);
        }
        b.gps = gps;
        b.communityCode = communityCode;
        b.bigStreet = bigStreet;
        String community = null;
        for (List<Community> list : communities.values()) {
            for (Community c : list) if (communityCode != null && c.communityCode == communityCode) community = c.communityName;
        }
        b.communityAddress = community == null ? null : community + (bigStreet == null ? "" : " " + bigStreet);
        return b;
    }

    /** The status value the app shows as the battery (and reads its power from): "86%", none without a battery. */
    static String statusText(Dev d) {
        return d.battery == null ? null : d.battery + "%";
    }

    /**
     * A bind's place on the map (gdGps, "lng,lat" in the map's coordinates) as the GPS coordinates
     * devices report in gpsLocation, which the app converts back for the map.
     */
    static String toGps(String gdGps) {
        try {
            String[] p = gdGps.split(",");
            double lng = Double.parseDouble(p[0].trim()), lat = Double.parseDouble(p[1].trim());
            if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return gdGps;
            double gpsLng = lng, gpsLat = lat;
            for (int i = 0; i < 5; i++) {
                double[] m = toMap(gpsLng, gpsLat);
                gpsLng += lng - m[0];
                gpsLat += lat - m[1];
            }
            return String.format(Locale.ROOT, "%.6f,%.6f", gpsLng, gpsLat);
        } catch (RuntimeException e) {
            return gdGps;
        }
    }

    /** GPS to the map's coordinates (the offset maps in China use). */
    private static double[] toMap(double lng, double lat) {
        double x = lng - 105, y = lat - 35, a = 6378245.0, ee = 0.00669342162296594323;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
        double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
        double rad = lat / 180 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
        dLat = dLat * 180 / ((a * (1 - ee)) / (magic * sq) * Math.PI);
        dLng = dLng * 180 / (a / sq * Math.cos(rad) * Math.PI);
        return new double[]{lng + dLng, lat + dLat};
    }

    /** A device as the Device entity reads it, seen through a user's bind (or none). */
    Map<String, Object> deviceView(Dev d, Bind b) {
        return map("deviceId", "D" + d.imei, "mac", d.imei, "deviceTypeId", d.type,
                "customName", b != null ? b.customName : null, "userId", b != null ? b.userId : null,
                "productKey", "standin-" + d.type, "status", d.status, "deviceStatus", d.state,
                "deviceStatusValue", statusText(d), "gmtCreate", d.created, "gmtModified", d.created,
                "deviceOpenTime", d.created, "gpsLocation", b != null && b.gps != null ? toGps(b.gps) : d.gps,
                "location", d.location, "concentration", d.concentration, "bindPlatform", 1,
                "electricity", d.electricity, "voltage", d.voltage, "temperature", d.temperature,
                "electricLeakage", d.electricLeakage,
                "communityCode", b != null && b.communityCode != null ? String.valueOf(b.communityCode) : null,
                "communityAddress", b != null ? b.communityAddress : null);
    }

    Map<String, Object> typeView(Type t) {
        return map("id", t.id, "deviceTypeId", t.deviceTypeId, "productTypeId", "1", "status", "1",
                "gmtCreate", t.created, "gmtModified", t.created, "deviceDesc", t.deviceDesc, "deviceDescEn", t.deviceDescEn,
                "communicationType", t.communicationType, "deviceImg", png(t.color, 96), "binDeviceImg", png(t.color, 160),
                "addDeviceImg", png(t.color, 64));
    }

    Msg addMessage(String userId, Dev d, String category, String msgTitle, String line, long at) {
        Bind b = findBind(userId, d.imei);
        Msg m = new Msg();
        m.id = nextId("M");
        m.userId = userId;
        m.imei = d.imei;
        m.category = category;
        m.msgTitle = msgTitle;
        m.line = line;
        m.customName = b != null ? b.customName : d.imei;
        m.deviceTypeId = d.type;
        m.all = Http.GSON.toJson(deviceView(d, b));
        m.createAt = at;
        messages.add(m);
        return m;
    }

    static Map<String, Object> msgView(Msg m) {
        String what = "Alarm".equals(m.category) ? "报警" : "故障";
        return map("messageId", m.id, "title", m.customName + what, "message", "设备" + m.customName + "发生" + what + "，请及时处理",
                "msgTitle", m.msgTitle, "readStatus", m.read, "createAt", m.createAt,
                "extras", map("deviceName", m.imei, "customName", m.customName, "deviceTypeId", m.deviceTypeId,
                        "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.createAt)), "all", m.all, "line", m.line));
    }

    /** Raises an alarm or a fault on a device: its state changes and each bound user gets a message. */
    void raise(Dev d, boolean alarm, String msgTitle, String line) {
        d.state = alarm ? "ALARM" : "FAULT";
        if (alarm) alarmValues(d, msgTitle);
        long now = System.currentTimeMillis();
        for (Bind b : new ArrayList<>(binds)) {
            if (b.imei.equals(d.imei)) addMessage(b.userId, d, alarm ? "Alarm" : "DeviceMessage", msgTitle, line, now);
        }
    }

    /** The readings an alarm of this kind shows. */
    static void alarmValues(Dev d, String msgTitle) {
        String prefix = d.type.toUpperCase();
        if (prefix.startsWith("BRQ")) d.concentration = "25%LEL";
        else if (!prefix.startsWith("YKDL") || "Alarm".equals(msgTitle)) d.concentration = "0.35dB/m";
        else if ("A_Alarm".equals(msgTitle)) d.electricity = "32.5A,1.2A,0.8A";
        else if ("HV_Alarm".equals(msgTitle)) d.voltage = "265V,221V,219V";
        else if ("LV_Alarm".equals(msgTitle)) d.voltage = "165V,221V,219V";
        else if ("Leaky_Alarm".equals(msgTitle)) d.electricLeakage = "320mA";
        else if ("HT_Alarm".equals(msgTitle)) d.temperature = "85℃,26℃,25℃";
    }

    /** Back to normal: the seed values return and the time is kept for getNormals. */
    void clear(Dev d) {
        Dev s = seedDevices.get(d.imei);
        d.concentration = s.concentration;
        d.voltage = s.voltage;
        d.electricity = s.electricity;
        d.temperature = s.temperature;
        d.electricLeakage = s.electricLeakage;
        d.state = "NORMAL";
        d.normalSince = System.currentTimeMillis();
    }

    // ---- helpers

    private static final byte[] AES_KEY = "1234567890123456".getBytes(StandardCharsets.UTF_8);

    /** AES/CBC/PKCS5Padding with key = IV = "1234567890123456", Base64 text, as the client's CryptoUtil. */
    static String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_KEY));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text is not such a cipher text. */
    static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_KEY));
            return new String(c.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A solid-colour square PNG ("#RRGGBB") as Base64 text without line breaks. */
    static String png(String color, int size) {
        try {
            int rgb = Integer.parseInt(color.substring(1), 16);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
