package unnamed;

import com.norratra.fire.R;
import com.norratra.fire.entity.ResponseData;

import java.util.Map;

/**
 * 密码修改 Presenter
 *
 * 功能：修改用户密码
 */
public class PasswordPresenter extends BasePresenter {
    private final PasswordView view;

    public PasswordPresenter(PasswordView view) {
        this.view = view;
    }

    /**
     * Sends the new password through resetPassword. Code 0 shows the success toast. Any other
     * code and any failure show the failure toast and notify the view.
     */
    public void changePassword(String userId, String password) {
        addSubscription(IotRepository.getInstance()
                .resetPassword(userId, password, new ApiFactory.ResultCallback<ResponseData, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData data, Map<String, String> header) {
                        if (data.getCode() == 0) {
                            ToastUtil.showShort(R.string.modify_password_success);
                            view.onPasswordChanged();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showShort(R.string.modify_password_fail);
                        view.onPasswordChangeFailed();
                    }
                }));
    }
}
