/*
 * Sending ends in onCodeSent or onCodeError; checking ends in onCodeVerified or onCodeFailed.
 */
package unnamed;

public interface VerifyCodeView extends BaseView {
    void onCodeSent();
    void onCodeError();
    void onCodeVerified();
    void onCodeFailed();
}
