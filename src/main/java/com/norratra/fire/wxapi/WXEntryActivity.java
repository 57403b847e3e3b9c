/*
 * Receives WeChat's reply to an authorisation request started by requestAuth and turns it into a
 * local broadcast. WeChat launches this activity with the reply, and handleIntent dispatches it to
 * onReq or onResp. A successful auth code goes to the presenter, whose result returns through the
 * WxLoginView callbacks below. Every outcome ends in sendResult, which broadcasts and then
 * finishes.
 */
package com.norratra.fire.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.norratra.fire.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.ToastUtil;
import unnamed.WxLoginPresenter;
import unnamed.WxLoginView;

/**
 * 微信授权回调：WeChat answers requestAuth here. An ERR_OK answer's code is turned into the WeChat
 * user, which goes out as the "data" (JSON) of the "com.norratra.fire.wxapi.broadcastWechat"
 * local broadcast (this process only) with "error_code" 0; any other outcome sends its error code without data.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, WxLoginView {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Built with this activity as its view; onDestroy passes the destroy event on to it.
     */
    private final WxLoginPresenter presenter = new WxLoginPresenter(this);

    private IWXAPI api;

    /**
     * Uses a fresh api object on the caller's context, so it can run from any screen. The reply
     * does not return to the caller; it arrives at this activity instead.
     */
    public static void requestAuth(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks the user to allow access to their profile, which the later user
        // info lookup needs.
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.registerApp(APP_ID);
        // handleIntent returns false for an intent it cannot read, such as one not sent by WeChat;
        // the activity then closes without broadcasting.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest reply for any later reads.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth reply with ERR_OK carries a usable code. A cancel gives ERR_USER_CANCEL
        // and a denial gives ERR_AUTH_DENIED, and both are broadcast unchanged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            presenter.requestWxToken(APP_ID, APP_SECRET, ((SendAuth.Resp) resp).code);
        } else {
            // 拒绝或取消授权
            ToastUtil.showShort(R.string.login_fail);
            sendResult(resp.errCode, null);
        }
    }

    @Override
    public void onWxLoginSuccess(String wxUserInfo) {
        sendResult(BaseResp.ErrCode.ERR_OK, wxUserInfo);
    }

    @Override
    public void onLoginError() {
        ToastUtil.showShort(R.string.login_fail);
        // Every failure after a valid code is reported as ERR_AUTH_DENIED, so listeners cannot
        // tell these failures from a user's denial.
        sendResult(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
    }

    @Override
    public void onWxLoginError() {
        onLoginError();
    }

    private void sendResult(int errorCode, String data) {
        Intent intent = new Intent("com.norratra.fire.wxapi.broadcastWechat");
        intent.putExtra("error_code", errorCode);
        // data may be null, and a receiver reading it then gets null.
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Finishing here closes the activity after every outcome.
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
