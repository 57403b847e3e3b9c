/*
 * Logs in with a third-party user record passed as JSON and fetches the matching UserInfo.
 * attach_token is cleared before the request and set to true only when the code is 0 and content
 * is present. That path then saves the login state, the profile and the login way before calling
 * onTokenLoginSuccess. Every other outcome ends in onTokenLoginFailed.
 */
package unnamed;

import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.UserInfo;

import java.util.Map;

public class TokenLoginPresenter extends BasePresenter {

    private final UserInfoView view;

    public TokenLoginPresenter(UserInfoView view) {
        this.view = view;
    }

    public void loginWithToken(final String wxUserJson) {
        UserSessionManager.getPrefs().putBoolean("attach_token", false);
        addSubscription(IotRepository.getInstance().getCurrentUser(wxUserJson, new ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<UserInfo> body, Map<String, String> headers) {
                if (body.getCode() == 0 && body.getContent() != null) {
                    // Worked example for the offset below: 6 days × 86,400,000 ms per day =
                    // 518,400,000 ms.
                    UserSessionManager.getPrefs().putBoolean("attach_token", true);
                    // Login stays valid for six days
                    UserSessionManager.saveLoginState(true, System.currentTimeMillis() + 518400000L);
                    UserSessionManager.saveUserInfo(body.getContent());
                    UserSessionManager.getPrefs().putInt("login_way", Constants.SharedPreference.LOGIN_BY_WECHAT);
                    view.onTokenLoginSuccess(body.getContent());
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                view.onTokenLoginFailed();
            }
        }));
    }


}
