/*
 * Keeps login state, user profile and device-list paging in two SharedPrefs files. "fire_prefs"
 * holds login state, tokens and paging; "host_profile" holds user id, profile JSON and image URL.
 * The user id and image are stored apart from the profile JSON and merged back on read.
 */
package unnamed;

import com.google.gson.Gson;
import com.norratra.fire.entity.PageInfo;
import com.norratra.fire.entity.UserInfo;

/**
 * 用户会话管理
 */
public class UserSessionManager {

    public static SharedPrefs getPrefs() {
        return SharedPrefs.getInstance("fire_prefs");
    }

    /**
     * 存储当前登录状态
     * @param isLogin 当前登录状态
     * @param expiredTime 过期时间 (以ms为单位)
     */
    public static void saveLoginState(boolean isLogin, long expiredTime) {
        getPrefs().putBoolean("login_state", isLogin);
        getPrefs().putLong("login_expired", expiredTime);

        // 保存校验码
        String loginData = String.valueOf(isLogin) + String.valueOf(expiredTime);
        // Checksum over the two stored values. For example, true and 1000 give the hash of
        // "true1000", so editing either value alone breaks the match in isLoggedIn.
        getPrefs().putInt("login_valid", loginData.hashCode());
    }

    /**
     * 获取当前是否已经登录
     */
    public static boolean isLoggedIn() {
        boolean isLogin = getPrefs().getBoolean("login_state");
        long expiredTime = getPrefs().getLong("login_expired");

        int validCode = getPrefs().getInt("login_valid");
        String loginData = String.valueOf(isLogin) + String.valueOf(expiredTime);
        // Logged in only when the checksum matches, the flag is true and the current time is
        // before expiredTime (ms).
        return validCode == loginData.hashCode() && isLogin && System.currentTimeMillis() < expiredTime;
    }

    /**
     * 清除login信息
     */
    public static void clearLogin() {
        // Writing false with expiry 0 keeps the checksum consistent while making isLoggedIn false.
        saveLoginState(false, 0);
        getPrefs().remove("authorization");
        getPrefs().remove("refresh_token");
    }

    private static SharedPrefs getHostPrefs() {
        return SharedPrefs.getInstance("host_profile");
    }

    public static void setUserId(String id) {
        getHostPrefs().putString("user_id", id);
    }

    public static String getUserId() {
        return getHostPrefs().getString("user_id");
    }

    /**
     * 存储用户信息
     */
    public static void saveUserInfo(UserInfo userInfo) {
        setUserImage(userInfo.getImageUrl());
        saveUserInfoData(userInfo);
    }

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo() {
        String userInfoStr = getHostPrefs().getString("user_info");
        // The id is stored outside the JSON, so it is put back after parsing; the image is added
        // only by getUserInfoWithImage.
        UserInfo userInfo = new Gson().fromJson(userInfoStr, UserInfo.class);

        if (userInfo != null) {
            userInfo.setUserId(getUserId());
        }

        return userInfo;
    }

    public static void saveUserInfoData(UserInfo userInfo) {
        String userId = userInfo.getUserId();
        String imageUrl = userInfo.getImageUrl();

        setUserId(userId);

        // Nulls out the id and image so the profile JSON omits them (Gson skips null fields by
        // default); the fields are restored afterwards, leaving the caller's object as it was.
        userInfo.setUserId(null);
        userInfo.setImageUrl(null);

        String userInfoStr = new Gson().toJson(userInfo);
        getHostPrefs().putString("user_info", userInfoStr);

        userInfo.setUserId(userId);
        userInfo.setImageUrl(imageUrl);
    }

    public static UserInfo getUserInfoWithImage() {
        UserInfo userInfo = getUserInfo();

        if (userInfo != null) {
            userInfo.setImageUrl(getUserImage());
        }

        return userInfo;
    }

    public static void setUserImage(String imageUrl) {
        getHostPrefs().putString("user_img", imageUrl);
    }

    public static String getUserImage() {
        return getHostPrefs().getString("user_img");
    }

    /**
     * 保存请求设备列表的页数
     */
    public static void savePageInfo(PageInfo pageInfo) {
        String pageInfoStr = new Gson().toJson(pageInfo);
        getPrefs().putString("page_info_for_request_device_list", pageInfoStr);
    }

    /**
     * 获取请求设备列表的页数
     */
    public static PageInfo getPageInfo() {
        final String pageInfoStr = getPrefs().getString("page_info_for_request_device_list");

        // An empty stored string means no page info was saved and yields null. This calls isEmpty,
        // so getString must return a non-null value for a missing key.
        return pageInfoStr.isEmpty() ? null : new Gson().fromJson(pageInfoStr, PageInfo.class);
    }
}
