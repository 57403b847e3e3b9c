// Stand-in for the WeChat SDK's BaseReq (used with the stand-in WeChat app, which is not rebuilt): only the members this app uses.
package com.tencent.mm.opensdk.modelbase;

/** A request an app sends to WeChat (or WeChat to an app). */
public abstract class BaseReq {
}
