package unnamed;

/**
 * onWechatBound gets null from bindWechat and response content from confirmBindWechat.
 */
public interface ProfileView extends BaseView {
    void onWechatUnbound();
    void onWechatUnbindFailed();
    void onNameUpdated(String name);
    void onNameUpdateFailed();
    void onAvatarUploaded(String url);
    void onAvatarUploadFailed();
    void onWechatBound(String userId);
    void onBindFailed();
    void onCodeError();
}
