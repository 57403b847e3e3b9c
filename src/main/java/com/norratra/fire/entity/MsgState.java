/*
 * Holds one message category row: icon, title, latest description, unread count and latest time.
 * Only the last three change as new messages arrive.
 */
package com.norratra.fire.entity;

/**
 * One message category row. A time of 0 means no time is shown.
 */
public class MsgState {
    private int icon;
    private String title;
    private String description;
    //未读数
    private int unreadCout;
    //最新消息时间（毫秒）
    private long time;

    public MsgState(int icon, String title, String description, int unreadCout, long time) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.unreadCout = unreadCout;
        this.time = time;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUnreadCout() {
        return unreadCout;
    }

    /**
     * Replaces the count outright, so when one new message comes in, callers must add to the old
     * count themselves.
     */
    public void setUnreadCout(int unreadCout) {
        this.unreadCout = unreadCout;
    }

    public long getTime() {
        return time;
    }

    /**
     * Setting 0 hides the time again.
     */
    public void setTime(long time) {
        this.time = time;
    }
}
