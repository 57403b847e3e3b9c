/*
 * Holds a community's numeric code and display name, read-only once parsed from the server.
 */
package com.norratra.fire.entity;

public class CommunityInfo {
    //小区编号
    private long communityCode;
    //小区名称
    private String communityName;

    public long getCommunityCode() {
        return communityCode;
    }

    public String getCommunityName() {
        return communityName;
    }
}
