/*
 * Registers an account by calling loginWithSmsCode with the mobile number, password and SMS code,
 * then stores the session for a RegisterView. The attach_token flag is cleared before the request
 * and set to true only after the login state, both tokens and the UserInfo are saved, so it stays
 * false on any failure.
 */
package unnamed;

import com.norratra.fire.R;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.UserInfo;

import java.util.Map;

/**
 * 注册 Presenter
 *
 * 功能：
 * 1. 处理注册逻辑
 * 2. 保存登录状态和 Token
 */
public class RegisterPresenter extends BasePresenter {
    /**
     * Told of the outcome only after the session data is written.
     */
    private final RegisterView view;

    public RegisterPresenter(RegisterView registerView) {
        this.view = registerView;
    }

    /**
     * 执行注册
     *
     * @param mobile   手机号
     * @param password 密码
     * @param smsCode  验证码
     */
    public void register(String mobile, String password, String smsCode) {
        // 清除 attach_token 标志
        UserSessionManager.getPrefs().putBoolean("attach_token", false);

        addSubscription(IotRepository.getInstance()
                .loginWithSmsCode(mobile, password, smsCode, new ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<UserInfo> data, Map<String, String> header) {
                        // A reply with no UserInfo content counts as failure; the response code
                        // itself is not checked.
                        if (data.getContent() == null) {
                            onError(null);
                        } else {
                            // 保存登录状态
                            UserSessionManager.saveLoginState(true, System.currentTimeMillis() + 518400000L);

                            // 保存 Token
                            UserSessionManager.getPrefs().putString("authorization",
                                    header.get("Authorization").replaceFirst("Bearer ", ""));
                            // The authorization value above is stored without its "Bearer "
                            // prefix, so "Bearer abc" becomes "abc"; the refresh token header is
                            // stored as received.
                            UserSessionManager.getPrefs().putString("refresh_token", header.get("refresh_token"));

                            // 保存用户信息
                            UserSessionManager.saveUserInfo(data.getContent());

                            // 设置 attach_token 成功标志
                            UserSessionManager.getPrefs().putBoolean("attach_token", true);

                            view.onRegisterSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // register_fail shows both for missing content and for a failed request.
                        ToastUtil.showShort(R.string.register_fail);
                        view.onRegisterFailed();
                    }
                }));
    }
}
