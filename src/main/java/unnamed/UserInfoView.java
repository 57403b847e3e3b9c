/*
 * Callbacks for token login: the logged-in UserInfo, or failure.
 */
package unnamed;

import com.norratra.fire.entity.UserInfo;

public interface UserInfoView extends BaseView {
    void onTokenLoginSuccess(UserInfo userInfo);
    void onTokenLoginFailed();
}
