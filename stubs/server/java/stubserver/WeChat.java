// Stand-in for WeChat's sign-in service (https://api.weixin.qq.com/sns/...): a plain sign-in with one-time codes issued by its own authorize call.
package stubserver;

import java.util.UUID;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.Store.WxUser;

import static stubserver.Http.map;

/**
 * GET /sns/stand-in/authorize?appid=A[&openid=O] answers {"code": C, "openid": O}: a one-time code
 * for the stand-in WeChat user O (default: the first WeChat user of seed.json; an unknown O is
 * made as a new WeChat user). /sns/oauth2/access_token takes only such a code (with the same
 * appid), /sns/userinfo only the access token it gave. Refusals come as WeChat's {errcode, errmsg}
 * with HTTP 200.
 */
final class WeChat {

    static final String HOST = "api.weixin.qq.com";

    private WeChat() {
    }

    static void routes(Http.Router r) {
        r.add("GET", HOST, "/sns/stand-in/authorize", false, WeChat::authorize)
                .add("GET", HOST, "/sns/oauth2/access_token", false, WeChat::accessToken)
                .add("GET", HOST, "/sns/userinfo", false, WeChat::userInfo);
    }

    private static Store s() {
        return Store.get();
    }

    private static Reply error(int code, String message) {
        return Http.json(200, map("errcode", code, "errmsg", message));
    }

    private static Reply authorize(Req r) {
        String openid = r.p("openid");
        if (openid == null || openid.isEmpty()) openid = s().wxUsers.keySet().iterator().next();
        if (!s().wxUsers.containsKey(openid)) {
            WxUser w = new WxUser();
            w.openid = openid;
            w.nickname = "微信用户" + openid.substring(Math.max(0, openid.length() - 4));
            s().wxUsers.put(openid, w);
        }
        String code = "wxcode-" + UUID.randomUUID();
        s().wxCodes.put(code, openid + "\n" + (r.p("appid") == null ? "" : r.p("appid")));
        return Http.json(200, map("code", code, "openid", openid));
    }

    /**
     * The secret and grant_type parameters are never read, so any or no app secret passes, whereas
     * WeChat's access_token call checks both; a code issued without an appid also accepts any
     * appid.
     */
    private static Reply accessToken(Req r) {
        String issued = r.p("code") == null ? null : s().wxCodes.remove(r.p("code"));
        if (issued == null) return error(40029, "invalid code");
        String[] parts = issued.split("\n", -1);
        if (!parts[1].isEmpty() && !parts[1].equals(r.p("appid"))) return error(40013, "invalid appid");
        String token = "wxtoken-" + UUID.randomUUID();
        s().wxTokens.put(token, parts[0]);
        return Http.json(200, map("access_token", token, "expires_in", 7200, "refresh_token", "wxrefresh-" + UUID.randomUUID(),
                "openid", parts[0], "scope", "snsapi_userinfo", "unionid", "union-" + parts[0]));
    }

    private static Reply userInfo(Req r) {
        String openid = r.p("access_token") == null ? null : s().wxTokens.get(r.p("access_token"));
        if (openid == null || !openid.equals(r.p("openid"))) return error(40001, "invalid credential, access_token is invalid or not latest");
        WxUser w = s().wxUsers.get(openid);
        return Http.json(200, map("openid", openid, "nickname", w.nickname, "sex", 0, "province", "", "city", "",
                "country", "CN", "headimgurl", "", "privilege", new String[0], "unionid", "union-" + openid));
    }
}
