/*
 * Holds the tokens, lifetime and user id from a token request, or the error pair when the request
 * fails, so callers check error before using the tokens.
 */
package com.norratra.fire.entity;

/**
 * The OAuth token response. On failure only error and error_description are set. The field names
 * are the JSON keys.
 */
public class TokenInfo {
    private String access_token;
    private String refresh_token;
    //有效期（秒）
    private long expires_in;
    //加密的用户ID
    private String access_greet;
    private String error;
    private String error_description;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getAccess_greet() {
        return access_greet;
    }

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
