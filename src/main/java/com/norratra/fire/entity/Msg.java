/*
 * Carries one server message: its id, texts, kind, read flag, creation time and kind-specific
 * extras. The kind and extras types are chosen by the caller, so one class serves several message
 * lists. Title and message text can be replaced after parsing.
 */
package com.norratra.fire.entity;

/**
 * MsgTitle and Extras are type parameters. Callers use Msg&lt;String, MsgDeviceInfo&gt; for device
 * messages and Msg&lt;String, String&gt; where extras is a device name.
 */
public class Msg<MsgTitle, Extras> {
    private String messageId;
    private String title;
    private String message;
    //消息类型，如 "Alarm"、"HV_Alarm"
    private MsgTitle msgTitle;
    //大于0表示已读
    private int readStatus;
    //创建时间（毫秒）
    private long createAt;
    private Extras extras;

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MsgTitle getMsgTitle() {
        return msgTitle;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * Only values above 0 count as read, so writing 1 marks the message read and 0 marks it
     * unread. This changes only this object, not the server.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getCreateAt() {
        return createAt;
    }

    public Extras getExtras() {
        return extras;
    }
}
