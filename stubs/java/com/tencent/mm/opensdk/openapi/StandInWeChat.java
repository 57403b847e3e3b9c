// Stand-in for the WeChat app as the WeChat SDK reaches it (the app and its sign-in service are not rebuilt).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Plays the WeChat app: it answers a SendAuth.Req of a registered app by starting that app's
 * &lt;packageName&gt;.wxapi.WXEntryActivity with the extras below, which handleIntent turns back into
 * a SendAuth.Resp. The answer is ERR_OK with a one-time code that the WeChat sign-in service (the
 * stand-in server's /sns/stand-in/authorize) issues for its signed-in user, unless a test asked for
 * another error code with answerNext.
 */
public final class StandInWeChat implements IWXAPI {

    static final String EXTRA_TYPE = "wx_stand_in.type";
    static final String EXTRA_APP_ID = "wx_stand_in.app_id";
    static final String EXTRA_ERR_CODE = "wx_stand_in.err_code";
    static final String EXTRA_CODE = "wx_stand_in.code";
    static final String EXTRA_STATE = "wx_stand_in.state";
    static final String TYPE_SEND_AUTH_RESP = "SendAuth.Resp";

    private static int nextAnswer = BaseResp.ErrCode.ERR_OK;

    private final Context context;
    private final String appId;
    private String registeredAppId;

    StandInWeChat(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** For tests only: the next auth request is answered with this error code (then ERR_OK again). */
    public static void answerNext(int errCode) {
        nextAnswer = errCode;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.isEmpty() || !appId.equals(this.appId)) {
            return false;
        }
        registeredAppId = appId;
        return true;
    }

    /** The stand-in WeChat app is always there. */
    @Override
    public boolean isWXAppInstalled() {
        // Never reports false, whereas the SDK's isWXAppInstalled checks whether the WeChat app is
        // installed on the device.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req) || registeredAppId == null) {
            return false;
        }
        SendAuth.Req auth = (SendAuth.Req) req;
        if (auth.scope == null || auth.scope.isEmpty()) {
            return false;
        }
        final int errCode = nextAnswer;
        nextAnswer = BaseResp.ErrCode.ERR_OK;
        new Thread(() -> {
            String code = errCode == BaseResp.ErrCode.ERR_OK ? signIn() : null;
            new Handler(Looper.getMainLooper()).post(() -> answer(auth,
                    code == null && errCode == BaseResp.ErrCode.ERR_OK ? BaseResp.ErrCode.ERR_AUTH_DENIED : errCode, code));
        }, "stand-in-wechat").start();
        return true;
    }

    private void answer(SendAuth.Req auth, int errCode, String code) {
        String packageName = context.getPackageName();
        Intent answer = new Intent().setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
        answer.putExtra(EXTRA_TYPE, TYPE_SEND_AUTH_RESP);
        answer.putExtra(EXTRA_APP_ID, appId);
        answer.putExtra(EXTRA_ERR_CODE, errCode);
        answer.putExtra(EXTRA_STATE, auth.state);
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            answer.putExtra(EXTRA_CODE, code);
        }
        if (!(context instanceof Activity)) {
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(answer);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !TYPE_SEND_AUTH_RESP.equals(intent.getStringExtra(EXTRA_TYPE))
                || !appId.equals(intent.getStringExtra(EXTRA_APP_ID))) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }

    /** Asks the WeChat sign-in service for a one-time code for this app; null when it refuses. */
    private String signIn() {
        try {
            URL url = new URL("https://api.weixin.qq.com/sns/stand-in/authorize?appid=" + URLEncoder.encode(appId, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return new JSONObject(scanner.useDelimiter("\\A").next()).optString("code", null);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
