/*
 * Holds the version and the Chinese and English release notes of the newest published apk, as read
 * from the version check response.
 */
package com.norratra.fire.entity;

/**
 * The "apkVersionEntity" object of the version check response.
 */
public class ApkInfo {
    //版本号
    private String version;
    //中文更新说明
    private String whatsNewCn;
    //英文更新说明
    private String whatsNewEn;

    public String getVersion() {
        return version;
    }

    public String getWhatsNewCn() {
        return whatsNewCn;
    }

    public String getWhatsNewEn() {
        return whatsNewEn;
    }
}
