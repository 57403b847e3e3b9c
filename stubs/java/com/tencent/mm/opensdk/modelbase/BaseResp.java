// Stand-in for the WeChat SDK's BaseResp (used with the stand-in WeChat app, which is not rebuilt): only the members this app uses.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request: errCode is one of ErrCode. */
public abstract class BaseResp {

    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
