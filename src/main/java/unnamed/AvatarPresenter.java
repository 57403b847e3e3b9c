/*
 * Sends profile edits for a ProfileView through IotRepository: avatar upload, nickname change,
 * WeChat unbind, bind and bind confirmation. Each request is registered with addSubscription and
 * maps its reply to one success or one failure callback. Code 0 is success everywhere; other codes
 * go through onError(null), so server rejects and failed requests share a failure path, except
 * that bindWechat sends codes 12001 to 12003 to onCodeError. Only the avatar and nickname failures
 * also show a toast.
 */
package unnamed;

import com.norratra.fire.R;
import com.norratra.fire.entity.ResponseData;

import java.io.File;
import java.util.Map;

/**
 * 头像 Presenter
 *
 * 功能：
 * 1. 上传头像
 * 2. 更新昵称
 * 3. 验证身份
 */
public class AvatarPresenter extends BasePresenter {
    /**
     * Target of every callback; each method reports to it once, on success or on failure.
     */
    private final ProfileView view;

    public AvatarPresenter(ProfileView view) {
        this.view = view;
    }

    /**
     * 上传头像
     *
     * @param userId     用户 ID
     * @param avatarPath 头像路径
     */
    public void uploadAvatar(String userId, final String avatarPath) {
        // The File is built from the path without checks; on success the same path string, not
        // anything from the response, goes to onAvatarUploaded.
        File avatarFile = new File(avatarPath);
        addSubscription(IotRepository.getInstance()
                .uploadAvatar(userId, avatarFile, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData data, Map<String, String> header) {
                        if (data.getCode() == 0) {
                            view.onAvatarUploaded(avatarPath);
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast shows both for a non-zero code and for a failed request.
                        ToastUtil.showShort(R.string.modify_head_img_fail);
                        view.onAvatarUploadFailed();
                    }
                }));
    }

    /**
     * 更新昵称
     *
     * @param userId   用户 ID
     * @param nickName 昵称
     */
    public void updateNickname(String userId, final String nickName) {
        addSubscription(IotRepository.getInstance()
                .updateNickName(userId, nickName, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData data, Map<String, String> header) {
                        if (data.getCode() == 0) {
                            // Echoes the nickname that was sent; the response content is not read.
                            view.onNameUpdated(nickName);
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showShort(R.string.modify_fail);
                        view.onNameUpdateFailed();
                    }
                }));
    }

    /**
     * 解绑微信
     *
     * @param openId 微信 OpenId
     */
    public void unbindWechat(String openId) {
        addSubscription(IotRepository.getInstance()
                .unbindWechat(openId, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData data, Map<String, String> header) {
                        if (data.getCode() == 0) {
                            view.onWechatUnbound();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No toast here, unlike the avatar and nickname failures; the view handles
                        // the message alone.
                        view.onWechatUnbindFailed();
                    }
                }));
    }

    /**
     * 绑定微信
     *
     * @param userId       用户 ID
     * @param identify     身份标识
     * @param identityType 身份类型
     * @param credential   新密码
     */
    public void bindWechat(String userId, String identify, String identityType, String credential) {
        addSubscription(IotRepository.getInstance()
                .bindIdentity(userId, identify, identityType, credential, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData data, Map<String, String> header) {
                        // Three outcomes: 0 succeeds, 12001, 12002 and 12003 go to onCodeError,
                        // and every other code falls to onError and then onBindFailed. For
                        // example, code 12002 gives onCodeError and never onBindFailed.
                        switch (data.getCode()) {
                            case 0:
                                // Binding WeChat yields no string, so null is passed; confirmBindWechat
                                // passes the response content instead.
                                view.onWechatBound(null);
                                break;
                            case 12001:
                            case 12002:
                            case 12003:
                                view.onCodeError();
                                break;
                            default:
                                onError(null);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onBindFailed();
                    }
                }));
    }

    /**
     * 确认绑定微信
     *
     * @param userId       用户 ID
     * @param identify     身份标识
     * @param identityType 身份类型
     * @param credential   新密码
     */
    public void confirmBindWechat(String userId, String identify, String identityType, String credential) {
        // Shares verifyIdentity with ProfilePresenter.confirmBindMobile. On code 0 the returned string
        // goes to onWechatBound.
        addSubscription(IotRepository.getInstance()
                .verifyIdentity(userId, identify, identityType, credential, new ApiFactory.ResultCallback<ResponseData<String>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<String> data, Map<String, String> header) {
                        if (data.getCode() == 0) {
                            view.onWechatBound(data.getContent());
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Same failure callback as bindWechat, but here no code besides 0 is
                        // singled out, so a 12001 also ends in onBindFailed.
                        view.onBindFailed();
                    }
                }));
    }
}
