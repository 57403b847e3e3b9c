// Stand-in for the WeChat SDK's SendAuth (used with the stand-in WeChat app, which is not rebuilt): only the members this app uses.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Sign-in with WeChat: the app asks for a scope; WeChat answers with a one-time code. */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** code is set only when errCode is ERR_OK; state is the request's state. */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
