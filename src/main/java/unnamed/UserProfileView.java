package unnamed;

/**
 * onMobileBound gets null from bindMobile and the server string from confirmBindMobile.
 */
public interface UserProfileView extends BaseView {
    void onMobileUpdated(String mobile);
    void onUpdateFailed();
    void onNetworkError();
    void onAccountError();
    void onMobileBound(String userId);
    void onUserInfoLoaded();
    void onUserInfoError();
}
