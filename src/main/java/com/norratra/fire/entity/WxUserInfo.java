/*
 * Holds the openid from WeChat's user info reply; errmsg marks a failed reply.
 */
package com.norratra.fire.entity;

/**
 * WeChat's user info response. errmsg is set only on failure.
 */
public class WxUserInfo {
    private String openid;
    private String errmsg;

    public String getOpenid() {
        return openid;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
