/*
 * Holds the logged-in user's profile: id, nickname, phone, avatar, WeChat binding flag and two
 * openid values. Every field except openidH5 has a setter, so the profile can be edited locally
 * after parsing, for instance after a nickname change or a binding.
 */
package com.norratra.fire.entity;

/**
 * isBind is 1 when a WeChat account is bound and 0 otherwise.
 */
public class UserInfo {
    private String userId;
    private String nickName;
    //手机号
    private String mobileCode;
    //头像
    private String imageUrl;
    private int isBind;
    private String openidApp;
    private String openidH5;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsBind() {
        return isBind;
    }

    /**
     * Write 1 after a WeChat bind and 0 after an unbind; other values fall outside the two states
     * the flag has.
     */
    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public String getOpenidApp() {
        return openidApp;
    }

    public void setOpenidApp(String openidApp) {
        this.openidApp = openidApp;
    }

    public String getOpenidH5() {
        return openidH5;
    }
}
