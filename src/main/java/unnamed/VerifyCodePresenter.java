/*
 * Sends and checks verification codes for a VerifyCodeView, choosing the repository call by code
 * type. Each request gets a fresh callback from one of two factory methods: the send callback maps
 * code 0 and a set of known error codes to toast messages, and the check callback treats 0 as
 * success. A ConnectException suppresses the toast, but the view is still told of the failure.
 */
package unnamed;

import com.norratra.fire.R;
import com.norratra.fire.entity.ResponseData;

import java.net.ConnectException;
import java.util.Map;

/**
 * 验证码 Presenter
 *
 * 功能：
 * 1. 发送验证码
 * 2. 校验验证码
 */
public class VerifyCodePresenter extends BasePresenter {
    /**
     * Gets onCodeSent or onCodeError for sends, and onCodeVerified or onCodeFailed for checks.
     */
    private final VerifyCodeView view;

    public VerifyCodePresenter(VerifyCodeView view) {
        this.view = view;
    }

    /**
     * 发送验证码
     *
     * @param account 账号 (手机号/邮箱)
     * @param type    验证码类型
     */
    public void sendVerifyCode(String account, int type) {
        // 类型 1、4 与类型 6 走各自的接口，类型 6 以类型 5 发送
        addSubscription(type != 1 && type != 4
                ? type != 6
                        ? IotRepository.getInstance().sendSms(account, type, createSendCodeCallback())
                        : IotRepository.getInstance().sendSmsCode(account, 5, createSendCodeCallback())
                : IotRepository.getInstance().sendRegisterSms(account, type, createSendCodeCallback()));
    }

    /**
     * On a reply it tells the view first, then shows exactly one string resource as a toast. For
     * example, code 11005 calls onCodeError and shows
     * verification_code_send_too_frequently_try_later, while an unlisted code such as 11001 falls
     * to verification_code_send_fail.
     */
    private ApiFactory.ResultCallback<ResponseData, Throwable> createSendCodeCallback() {
        return new ApiFactory.ResultCallback<ResponseData, Throwable>() {
            @Override
            public void onSuccess(ResponseData data, Map<String, String> header) {
                int messageId;
                if (data.getCode() == 0) {
                    messageId = R.string.verification_code_sent;
                    view.onCodeSent();
                } else {
                    switch (data.getCode()) {
                        case 11002:
                            messageId = R.string.the_account_registered;
                            break;
                        case 11003:
                            messageId = R.string.the_account_not_registered;
                            break;
                        case 11004:
                            messageId = R.string.no_more_verification_code_send_count_today;
                            break;
                        case 11005:
                            messageId = R.string.verification_code_send_too_frequently_try_later;
                            break;
                        case 11006:
                            messageId = R.string.verification_code_incorrect;
                            break;
                        case 11009:
                            messageId = R.string.verification_code_can_not_be_empty;
                            break;
                        default:
                            messageId = R.string.verification_code_send_fail;
                            break;
                    }
                    view.onCodeError();
                }
                // Reached on both branches, so a toast appears for success and for every error
                // code.
                ToastUtil.showShort(messageId);
            }

            @Override
            public void onError(Throwable e) {
                // A connection failure shows no toast, but the view still gets onCodeError.
                if (!(e instanceof ConnectException)) {
                    ToastUtil.showShort(R.string.verification_code_send_fail);
                }
                view.onCodeError();
            }
        };
    }

    /**
     * 校验验证码
     *
     * @param phone 账号
     * @param code  验证码
     * @param type  验证码类型
     */
    public void checkVerifyCode(String phone, String code, int type) {
        // Type 6 checks through verifyCheckCode; every other type, including 1 and 4, uses
        // checkSmsCode.
        addSubscription(type != 6
                ? IotRepository.getInstance().checkSmsCode(phone, code, createCheckCallback())
                : IotRepository.getInstance().verifyCheckCode(phone, code, createCheckCallback()));
    }

    private ApiFactory.ResultCallback<ResponseData, Throwable> createCheckCallback() {
        return new ApiFactory.ResultCallback<ResponseData, Throwable>() {
            @Override
            public void onSuccess(ResponseData data, Map<String, String> header) {
                if (data.getCode() == 0) {
                    view.onCodeVerified();
                } else {
                    // A non-zero code passes null, which is not a ConnectException, so the
                    // verification_code_incorrect toast is shown.
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!(e instanceof ConnectException)) {
                    ToastUtil.showShort(R.string.verification_code_incorrect);
                }
                view.onCodeFailed();
            }
        };
    }
}
