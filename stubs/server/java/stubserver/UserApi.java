// Stand-in for the app's user service (iot-user/v1) and OAuth server (uaa): SMS codes, registration, login, profile, WeChat binding, feedback, APK.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.Store.User;

import static stubserver.Http.map;
import static stubserver.Http.rd;

/**
 * User-service answers are {code, message, data} with code 0 for success. Refusals: 11001 unknown
 * user, 11002 phone registered, 11003 phone not registered, 11004 ten codes a day reached, 11005
 * a code within 60 s, 11006 wrong code, 11007 bad phone number or parameter, 11008 no code or
 * expired, 11009 empty code, 11010 credential not encrypted as the client does, 12001 the phone
 * belongs to another account, 12002 the WeChat account belongs to another account, 12003 the phone
 * belongs to another account that has its own WeChat account, 12004 unknown WeChat account.
 */
final class UserApi {

    private static final String U = "/iot-user/v1/";
    private static final String CLIENT = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";

    private UserApi() {
    }

    static void routes(Http.Router r) {
        String h = Store.API_HOST;
        r.add("POST", h, "/uaa/oauth/token", false, UserApi::token)
                .add("POST", h, U + "register/mobile/identifyingCode", false, UserApi::sendSms)
                .add("POST", h, U + "register/mobile/reset", false, UserApi::sendSms)
                .add("POST", h, U + "sms/getIdentifyingCode", false, UserApi::sendSms)
                .add("POST", h, U + "register/mobile/resetCheck", false, UserApi::checkSms)
                .add("POST", h, U + "register/mobile/validateIdentifyingCode", false, UserApi::checkSms)
                .add("POST", h, U + "register/mobile/resetCheckcCedential", false, UserApi::resetPassword)
                .add("POST", h, U + "register/mobile/user", false, UserApi::register)
                .add("POST", h, U + "system/saveRegisterUser", false, UserApi::wechatLogin)
                .add("POST", h, U + "system/findById", true, UserApi::findById)
                .add("POST", h, U + "system/updateName", true, UserApi::updateName)
                .add("POST", h, U + "system/updateImageHead", true, UserApi::updateAvatar)
                .add("POST", h, U + "system/changeBindMobileCode", true, UserApi::changePhone)
                .add("POST", h, U + "system/saveFeedback", true, UserApi::feedback)
                .add("POST", h, U + "system/bindAccountIsExist", true, r2 -> bindIdentity(r2, false))
                .add("POST", h, U + "system/bindOnAccountExist", true, r2 -> bindIdentity(r2, true))
                .add("POST", h, U + "system/unbindOnWechat", true, UserApi::unbindWechat)
                .add("POST", h, U + "system/checkApkVersion", false, UserApi::checkApk)
                .add("GET", "www.appvendor.example", U + "system/apkDownload", false, UserApi::apkDownload);
    }

    private static Store s() {
        return Store.get();
    }

    private static Reply oauthError(int status, String error, String description) {
        return Http.json(status, map("error", error, "error_description", description));
    }

    /** grant_type=password; the password is the encrypted password, or an SMS login code (type 3) as typed. */
    private static Reply token(Req r) {
        String basic = r.header("Authorization");
        String client = null;
        try {
            client = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // no Basic client credentials
        }
        if (basic == null || !basic.startsWith("Basic ") || !CLIENT.equals(client)) {
            return oauthError(401, "unauthorized", "Full authentication is required to access this resource");
        }
        if (!"password".equals(r.p("grant_type"))) {
            return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + r.p("grant_type"));
        }
        String phone = r.p("username");
        String secret = r.p("password") == null ? "" : r.p("password");
        User u = s().userByPhone(phone);
        String plain = Store.decrypt(secret);
        if (plain == null && !secret.matches("\\d{4,8}")) {
            return oauthError(400, "invalid_grant", "Credentials not encrypting");
        }
        if (u == null) return oauthError(400, "invalid_grant", "Username not found: " + phone);
        if (plain == null) {
            if (!s().useSms(phone, 3, secret)) return oauthError(400, "invalid_grant", "Bad auth code");
        } else if (u.password == null || !u.password.equals(plain)) {
            return oauthError(400, "invalid_grant", "Bad Credentials");
        }
        return Http.json(200, map("access_token", s().issueToken(u.userId), "token_type", "bearer",
                "refresh_token", s().issueToken(u.userId), "expires_in", Store.TOKEN_SECONDS, "scope", "all",
                "access_greet", Store.encrypt(u.userId)));
    }

    private static String smsMessage(int code) {
        switch (code) {
            case 0: return "success";
            case 11002: return "该手机号已注册";
            case 11003: return "该手机号未注册";
            case 11004: return "今日验证码发送次数已用完";
            case 11005: return "验证码发送过于频繁，请稍后再试";
            case 11006: return "验证码错误";
            case 11008: return "验证码已过期或未发送";
            case 11009: return "验证码不能为空";
            default: return "参数错误";
        }
    }

    private static Reply sendSms(Req r) {
        int code = s().sendSms(r.p("mobileCode"), r.num("smsType", 0));
        return rd(code, smsMessage(code), null);
    }

    private static Reply checkSms(Req r) {
        int code = s().checkSms(r.p("mobileCode"), r.p("checkCode"));
        return rd(code, smsMessage(code), null);
    }

    /** Registration with a register code (type 1) and the encrypted password; tokens come in headers. */
    private static Reply register(Req r) {
        String phone = r.p("mobileCode");
        String password = r.p("credential") == null ? null : Store.decrypt(r.p("credential"));
        if (s().userByPhone(phone) != null) return rd(11002, "该手机号已注册", null);
        if (password == null) return rd(11010, "Credentials not encrypting", null);
        if (!s().useSms(phone, 1, r.p("checkCode") == null ? "" : r.p("checkCode"))) return rd(11006, "验证码错误", null);
        User u = new User();
        u.userId = s().nextId("U");
        u.phone = phone;
        u.password = password;
        u.nickName = "用户" + phone.substring(phone.length() - 4);
        u.avatar = "";
        s().users.put(u.userId, u);
        return loggedIn(u);
    }

    private static Reply loggedIn(User u) {
        return rd(0, "success", map("user", s().userView(u)))
                .header("Authorization", "Bearer " + s().issueToken(u.userId))
                .header("refresh_token", s().issueToken(u.userId));
    }

    /** Forgotten password: the phone must hold a verified reset code (type 2). */
    private static Reply resetPassword(Req r) {
        String phone = r.p("mobileCode");
        User u = s().userByPhone(phone);
        String password = r.p("credential") == null ? null : Store.decrypt(r.p("credential"));
        if (u == null) return rd(11003, "该手机号未注册", null);
        if (password == null) return rd(11010, "Credentials not encrypting", null);
        if (!s().useSms(phone, 2, null)) return rd(11008, "请先验证手机号", null);
        u.password = password;
        return rd(0, "success", null);
    }

    /** WeChat sign-in: the body is the WeChat user JSON ({"openid": ...}); makes the account at first sign-in. */
    private static Reply wechatLogin(Req r) {
        String openid = r.p("openid");
        Store.WxUser w = openid == null ? null : s().wxUsers.get(openid);
        if (w == null) return rd(12004, "微信用户无效", null);
        User u = s().userByOpenid(openid);
        if (u == null) {
            u = new User();
            u.userId = s().nextId("U");
            u.nickName = w.nickname;
            u.openid = openid;
            u.avatar = "";
            s().users.put(u.userId, u);
        }
        return loggedIn(u);
    }

    private static Reply findById(Req r) {
        User u = s().user(r.p("userId"));
        return u == null ? rd(11001, "用户不存在", null) : rd(0, "success", map("user", s().userView(u)));
    }

    private static Reply updateName(Req r) {
        User u = s().user(r.p("userId"));
        String name = r.p("nickName");
        if (u == null) return rd(11001, "用户不存在", null);
        if (name == null || name.trim().isEmpty()) return rd(11007, "昵称不能为空", null);
        u.nickName = name.trim();
        return rd(0, "success", null);
    }

    /** The picture arrives as the file part "imageUrl"; it is kept as Base64 text. */
    private static Reply updateAvatar(Req r) {
        User u = s().user(r.p("userId"));
        byte[] img = r.files.get("imageUrl");
        if (u == null) return rd(11001, "用户不存在", null);
        if (img == null || img.length == 0) return rd(11007, "头像不能为空", null);
        u.avatar = Base64.getEncoder().encodeToString(img);
        return rd(0, "success", null);
    }

    /** New phone number: it must hold a verified change-phone code (type 4) and belong to nobody. */
    private static Reply changePhone(Req r) {
        User u = s().user(r.p("userId"));
        String phone = r.p("mobileCode");
        if (u == null) return rd(11001, "用户不存在", null);
        if (s().userByPhone(phone) != null) return rd(11002, "该手机号已注册", null);
        if (!s().useSms(phone, 4, null)) return rd(11008, "请先验证新手机号", null);
        u.phone = phone;
        return rd(0, "success", null);
    }

    private static Reply feedback(Req r) {
        String content = r.p("content");
        if (content == null || content.trim().isEmpty()) return rd(11007, "反馈内容不能为空", null);
        s().feedback.add(Map.of("userId", String.valueOf(r.p("userId")), "content", content,
                "contact", String.valueOf(r.p("contact"))));
        return rd(0, "success", null);
    }

    /**
     * Binds a phone (identityType 3, identify = phone with a verified bind code, type 5, credential =
     * encrypted new password) or a WeChat account (identityType 1, identify = the WeChat user JSON or
     * an openid) to the user. When another account holds it, the check answers 12001-12003; the
     * merge (bindOnAccountExist) then keeps the phone's account and folds the other one into it,
     * answering data.userId of the account that stays.
     */
    private static Reply bindIdentity(Req r, boolean merge) {
        User u = s().user(r.p("userId"));
        String identify = r.p("identify");
        if (u == null) return rd(11001, "用户不存在", null);
        if (identify == null) return rd(11007, "参数错误", null);
        String password = null;
        if (r.p("credential") != null) {
            password = Store.decrypt(r.p("credential"));
            if (password == null) return rd(11010, "Credentials not encrypting", null);
        }
        User keep;
        if ("1".equals(r.p("identityType"))) {
            String openid = identify.trim().startsWith("{")
                    ? jsonString(identify, "openid") : identify.trim();
            if (openid == null || !s().wxUsers.containsKey(openid)) return rd(12004, "微信用户无效", null);
            User owner = s().userByOpenid(openid);
            if (owner != null && owner != u) {
                if (!merge) return rd(12002, "该微信已绑定其他账号", null);
                s().merge(owner, u);
            }
            u.openid = openid;
            keep = u;
        } else if ("3".equals(r.p("identityType"))) {
            if (!s().smsVerified(identify, 5)) return rd(11008, "请先验证手机号", null);
            User owner = s().userByPhone(identify);
            keep = u;
            if (owner != null && owner != u) {
                if (!merge) return owner.openid != null ? rd(12003, "该手机号已注册且已绑定微信", null) : rd(12001, "该手机号已注册", null);
                if (owner.openid == null) owner.openid = u.openid;
                s().merge(u, owner);
                keep = owner;
            }
            s().useSms(identify, 5, null);
            keep.phone = identify;
            if (password != null) keep.password = password;
        } else {
            return rd(11007, "参数错误", null);
        }
        return rd(0, "success", map("userId", keep.userId));
    }

    private static String jsonString(String json, String key) {
        try {
            JsonObject o = new JsonParser().parse(json).getAsJsonObject();
            return o.has(key) ? o.get(key).getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Reply unbindWechat(Req r) {
        User u = s().userByOpenid(r.p("openid"));
        if (u == null) return rd(12004, "微信用户无效", null);
        u.openid = null;
        return rd(0, "success", null);
    }

    /** A newer version than the one sent gives data.apkVersionEntity; otherwise data is empty. */
    private static Reply checkApk(Req r) {
        Store.Apk apk = s().apk;
        if (compareVersions(apk.version, r.p("version")) > 0) {
            return rd(0, "success", map("apkVersionEntity", map("version", apk.version, "whatsNewCn", apk.whatsNewCn,
                    "whatsNewEn", apk.whatsNewEn)));
        }
        return rd(0, "已是最新版本", map());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A small zip standing in for the APK: it is not a signed package of this app, so the client's check refuses it. */
    private static Reply apkDownload(Req r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("Stand-in download for version " + s().apk.version + "; not an installable package.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray())
                .header("Content-Disposition", "attachment; filename=\"app-" + s().apk.version + ".apk\"");
    }
}
