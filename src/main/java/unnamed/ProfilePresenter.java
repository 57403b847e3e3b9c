/*
 * Sends phone-number changes, phone binding and its confirmation, and user-info loading for a
 * UserProfileView through IotRepository. Every request is registered with addSubscription and
 * treats code 0 as success; other codes are routed through onError(null). bindMobile sends codes
 * 12001 to 12003 to onAccountError, and loadUserInfo stores the returned UserInfo with
 * UserSessionManager before telling the view.
 */
package unnamed;

import com.norratra.fire.R;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.UserInfo;

import java.util.Map;

/**
 * 用户资料 Presenter
 *
 * 功能：
 * 1. 更新手机号
 * 2. 重置密码
 * 3. 验证码登录
 * 4. 加载用户信息
 */
public class ProfilePresenter extends BasePresenter {
    /**
     * Receives every result; network failures and account errors have separate callbacks.
     */
    private final UserProfileView view;

    public ProfilePresenter(UserProfileView view) {
        this.view = view;
    }

    /**
     * 更新手机号
     *
     * @param userId 用户 ID
     * @param phone  新手机号
     */
    public void updateProfile(String userId, String phone) {
        // Success code is 0 for these profile calls, unlike the 200 used by the message
        // presenters. On success the new phone number is passed to onMobileUpdated.
        addSubscription(IotRepository.getInstance()
                .updateMobile(userId, phone, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData data, Map<String, String> header) {
                        if (data.getCode() == 0) {
                            view.onMobileUpdated(phone);
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed update shows the modify_fail toast before the view callback;
                        // the bind and load paths show no toast.
                        ToastUtil.showShort(R.string.modify_fail);
                        view.onUpdateFailed();
                    }
                }));
    }

    /**
     * 绑定手机号
     *
     * @param userId       用户 ID
     * @param account      账号
     * @param identityType 身份类型
     * @param newPwd       新密码
     */
    public void bindMobile(String userId, String account, String identityType, String newPwd) {
        addSubscription(IotRepository.getInstance()
                .bindIdentity(userId, account, identityType, newPwd, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData data, Map<String, String> header) {
                        // Code 0 binds, 12001 to 12003 go to onAccountError, and any other code,
                        // like a failed request, ends in onNetworkError. For example, a reply with
                        // code 1 gives onNetworkError, not onAccountError.
                        switch (data.getCode()) {
                            case 0:
                                // bindMobile passes no user id; confirmBindMobile passes the
                                // returned content instead.
                                view.onMobileBound(null);
                                break;
                            case 12001:
                            case 12002:
                            case 12003:
                                view.onAccountError();
                                break;
                            default:
                                onError(null);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onNetworkError();
                    }
                }));
    }

    /**
     * 确认绑定手机号
     *
     * @param userId       用户 ID
     * @param account      账号
     * @param identityType 身份类型
     * @param password     密码
     */
    public void confirmBindMobile(String userId, String account, String identityType, String password) {
        addSubscription(IotRepository.getInstance()
                .verifyIdentity(userId, account, identityType, password, new ApiFactory.ResultCallback<ResponseData<String>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<String> data, Map<String, String> header) {
                        // Unlike bindMobile, no code besides 0 is singled out, so a 12001 here
                        // ends in onNetworkError.
                        if (data.getCode() == 0) {
                            view.onMobileBound(data.getContent());
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onNetworkError();
                    }
                }));
    }

    /**
     * 加载用户信息
     *
     * @param userId 用户 ID
     */
    public void loadUserInfo(String userId) {
        addSubscription(IotRepository.getInstance()
                .getUserInfo(userId, new ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<UserInfo> data, Map<String, String> header) {
                        if (data.getCode() == 0) {
                            // Saved before onUserInfoLoaded, which carries no data, so the session
                            // store already holds the new info when the view is told.
                            UserSessionManager.saveUserInfo(data.getContent());
                            view.onUserInfoLoaded();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onUserInfoError();
                    }
                }));
    }
}
