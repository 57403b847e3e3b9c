/*
 * Receives WxLoginPresenter results; onLoginError ends the token step, onWxLoginError the profile
 * step.
 */
package unnamed;

public interface WxLoginView extends BaseView {
    void onWxLoginSuccess(String wxUserInfo);
    void onLoginError();
    void onWxLoginError();
}
