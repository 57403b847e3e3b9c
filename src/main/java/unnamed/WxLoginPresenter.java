/*
 * Runs WeChat sign-in for a WxLoginView as two chained requests. requestWxToken exchanges the auth
 * code for an access token and openid, and only when both are present does fetchWxUserInfo request
 * the user's profile in the app's locale. A profile reply without an error message is turned into
 * JSON with Gson and handed to the view.
 */
package unnamed;

import com.google.gson.Gson;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.WxEntry;
import com.norratra.fire.entity.WxUserInfo;

import java.util.Locale;
import java.util.Map;

/**
 * 微信登录 Presenter
 *
 * 功能：
 * 1. 获取微信 Token
 * 2. 获取微信用户信息
 */
public class WxLoginPresenter extends BasePresenter {
    private final WxLoginView view;

    public WxLoginPresenter(WxLoginView view) {
        this.view = view;
    }

    /**
     * 请求微信 Token
     *
     * @param appId     微信 AppId
     * @param appSecret 微信 AppSecret
     * @param code      授权码
     */
    public void requestWxToken(String appId, String appSecret, String code) {
        addSubscription(IotRepository.getInstance()
                .wxLogin(appId, appSecret, code, new ApiFactory.ResultCallback<WxEntry, Throwable>() {
                    @Override
                    public void onSuccess(WxEntry wxEntry, Map<String, String> header) {
                        // Both values are needed for the second request; if either is missing the
                        // chain ends at onLoginError and fetchWxUserInfo is not called.
                        if (wxEntry.getAccess_token() != null && wxEntry.getOpenid() != null) {
                            fetchWxUserInfo(wxEntry.getAccess_token(), wxEntry.getOpenid());
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onLoginError();
                    }
                }));
    }

    /**
     * 获取微信用户信息
     *
     * @param accessToken 访问令牌
     * @param openId      用户 OpenId
     */
    private void fetchWxUserInfo(String accessToken, String openId) {
        Locale locale = App.getLocale();
        // Language tag built as language-country from the app locale, so zh and CN give zh-CN.
        String language = locale.getLanguage() + "-" + locale.getCountry();
        Logger.log("********" + language);
        addSubscription(IotRepository.getInstance()
                .getWxUserInfo(accessToken, openId, language, new ApiFactory.ResultCallback<WxUserInfo, Throwable>() {
                    @Override
                    public void onSuccess(WxUserInfo wxUserInfo, Map<String, String> header) {
                        // A non-null errmsg marks a failed profile reply and leads to
                        // onWxLoginError.
                        if (wxUserInfo.getErrmsg() == null) {
                            // The view receives the whole WxUserInfo as a JSON string rather than
                            // the object.
                            Gson gson = new Gson();
                            String json = gson.toJson(wxUserInfo);
                            view.onWxLoginSuccess(json);
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onWxLoginError();
                    }
                }));
    }
}
