// Stand-in for the WeChat SDK's WXAPIFactory (used with the stand-in WeChat app, which is not rebuilt): only the members this app uses.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** The link to WeChat, here the stand-in WeChat app; there are no signatures to check. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, whereas the SDK uses it to decide whether to verify the
        // WeChat app's signature.
        return new StandInWeChat(context, appId);
    }
}
