/*
 * Carries WeChat's access token and openid, which the follow-up user info request needs together.
 */
package com.norratra.fire.entity;

/**
 * WeChat's access token response. The field names are the JSON keys.
 */
public class WxEntry {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
