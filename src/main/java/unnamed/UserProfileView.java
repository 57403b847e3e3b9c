package unnamed;

/**
 * logLifecycle gets null after a password reset and the server string after code login.
 */
public interface UserProfileView extends BaseView {
    void onNicknameUpdated(String nickname);
    void onUpdateFailed();
    void onNetworkError();
    void onAccountError();
    void logLifecycle(String userId);
    void onUserInfoLoaded();
    void onUserInfoError();
}
