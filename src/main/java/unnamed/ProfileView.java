package unnamed;

/**
 * onCodeVerified gets null from verifyPhone and response content from verifyEmail.
 */
public interface ProfileView extends BaseView {
    void onProfileLoaded();
    void onProfileLoadFailed();
    void onNameUpdated(String name);
    void onNameUpdateFailed();
    void onAvatarUploaded(String url);
    void onAvatarUploadFailed();
    void onCodeVerified(String userId);
    void onBindFailed();
    void onCodeError();
}
