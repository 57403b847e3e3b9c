/*
 * Logs a user in by account and password or by phone and code: it first obtains an OAuth token,
 * then loads the user profile. login clears the attach_token flag and requests the token. On
 * success it stores the login state, both tokens, the decrypted user id and the login way, sets
 * attach_token back to true and calls loadUserInfo. The ActionView receives onLoginSuccess only
 * after the profile is saved. Every failure shows a toast chosen by showLoginError, or a
 * profile-fetch message, and then calls onLoginFailed.
 */
package unnamed;

import android.util.Base64;

import com.google.gson.Gson;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.TokenInfo;
import com.norratra.fire.entity.UserInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

public class LoginPresenter extends BasePresenter {

    private final ActionView view;

    public LoginPresenter(ActionView view) {
        this.view = view;
    }

    public void login(final String phoneOrAccount, String pwdOrCode, final boolean isMobileLogin) {
        // A password is prefixed before it is sent, for example abc becomes p:abc, while a
        // verification code is sent unchanged.
        String token = pwdOrCode;
        if (!isMobileLogin) {
            token = "p:" + pwdOrCode;
        }
        // The flag is cleared before the request and set to true only after new tokens are stored,
        // so it stays false after any failed attempt.
        UserSessionManager.getPrefs().putBoolean("attach_token", false);
        String base64 = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
        // NO_WRAP keeps the Base64 text on one line, as a header value requires.
        String authorization = "Basic " + Base64.encodeToString(base64.getBytes(), Base64.NO_WRAP);
        addSubscription(IotRepository.getInstance().login(phoneOrAccount, token, authorization, new ApiFactory.ResultCallback<TokenInfo, Throwable>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo, Map<String, String> headers) {
                // A token reply can decode normally yet carry an error field; that case is handled
                // as a failed login.
                if (tokenInfo.getError() != null) {
                    showLoginError(tokenInfo);
                    view.onLoginFailed();
                } else {
                    // Treat the token as expired 30 seconds early
                    UserSessionManager.saveLoginState(true, System.currentTimeMillis() + tokenInfo.getExpires_in() * 1000 - 30000L);
                    // Worked example for the expiry saved above: expires_in 3600 gives now +
                    // 3,600,000 - 30,000 = now + 3,570,000 ms.
                    UserSessionManager.getPrefs().putString("authorization", tokenInfo.getAccess_token());
                    UserSessionManager.getPrefs().putString("refresh_token", tokenInfo.getRefresh_token());
                    // The decrypted value becomes the user id and is also what loadUserInfo sends
                    // as its userId argument.
                    String userId = IotRepository.getInstance().decrypt(tokenInfo.getAccess_greet());
                    UserSessionManager.setUserId(userId);
                    // login_way records which of the two flows succeeded, based on isMobileLogin.
                    UserSessionManager.getPrefs().putInt("login_way", isMobileLogin ? Constants.SharedPreference.LOGIN_BY_VERIFICATION_CODE : Constants.SharedPreference.LOGIN_BY_PASSWORD);
                    UserSessionManager.getPrefs().putBoolean("attach_token", true);
                    loadUserInfo(userId);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                try {
                    // Only an HTTP error has an error body to parse, and string() reads that body
                    // once. If Gson returns null for an empty body, the null guard in
                    // showLoginError still applies.
                    if (throwable instanceof HttpException) {
                        ResponseBody responseBody = ((HttpException) throwable).response().errorBody();
                        if (responseBody != null) {
                            String json = responseBody.string();
                            TokenInfo tokenInfo = new Gson().fromJson(json, TokenInfo.class);
                            showLoginError(tokenInfo);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                view.onLoginFailed();
            }
        }));
    }

    private void showLoginError(TokenInfo info) {
        // The prefixes are checked in order and the first match wins. Any other description, or
        // none (an empty error body), falls through to the generic token-failure text.
        String description = info == null || info.getError_description() == null ? "" : info.getError_description();
        if (description.startsWith("Bad Credentials")) {
            ToastUtil.showShort(R.string.account_and_password_do_no_match);
        } else if (description.startsWith("Bad auth code") || description.startsWith("Credentials not encrypting")) {
            ToastUtil.showShort(App.getStringWithIds(view.getContext(), R.string.something_is_incorrect, R.string.verification_code));
        } else if (description.startsWith("Username not found")) {
            ToastUtil.showShort(R.string.this_account_does_not_register);
        } else if (description.startsWith("Access token expired")) {
            ToastUtil.showShort(R.string.token_expired);
        } else {
            ToastUtil.showShort(App.getStringWithIds(view.getContext(), R.string.get_something_fail, R.string.token));
        }
    }

    /**
     * Second step of login, where code 0 means success. The profile is saved before the view hears
     * of success. A failure here leaves the tokens that login already stored.
     */
    private void loadUserInfo(final String userId) {
        addSubscription(IotRepository.getInstance().getUserInfo(userId, new ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<UserInfo> body, Map<String, String> headers) {
                if (body.getCode() == 0) {
                    UserInfo info = body.getContent();
                    UserSessionManager.saveUserInfo(info);
                    view.onLoginSuccess();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.showShort(App.getStringWithIds(view.getContext(), R.string.get_something_fail, R.string.user_information));
                view.onLoginFailed();
            }
        }));
    }

}
