/*
 * Describes one row of a settings list; its type code decides which of title, content, icon and
 * the on/off state are meaningful. Each static factory fixes the type and fills only the fields
 * that type uses, passing null or false for the rest.
 */
package com.norratra.fire.entity;

public class SettingItem {
    /**
     * Type codes run from 0 to 4, and an item built with the no-argument constructor has type 0,
     * TYPE_TEXT.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMG = 1;
    public static final int TYPE_SWITCH = 2;
    public static final int TYPE_DIVIDER = 3;
    public static final int TYPE_LINE = 4;

    private String title;
    private String content;
    private String icon;
    private boolean onOff;
    private boolean isShowArrow;
    private int type;

    /**
     * All five factories pass true for isShowArrow, but this constructor leaves it false, leaves
     * onOff false and leaves every String null.
     */
    public SettingItem(){}

    /**
     * 初始化为文本类型
     */
    public static SettingItem newInstance4Text(String title, String content){
         return new SettingItem(title, content, null, false, true, TYPE_TEXT);
    }

    /**
     * 初始化为图片类型
     */
    public static SettingItem newInstance4Img(String title, String icon){
        // An image row keeps its picture reference in icon as a String and leaves content null.
        return new SettingItem(title, null, icon, false, true, TYPE_IMG);
    }

    /**
     * 初始化为开关类型
     */
    public static SettingItem newInstance4Switch(String title, boolean onOff){
        return new SettingItem(title, null, null, onOff, true, TYPE_SWITCH);
    }

    /**
     * 初始化为分隔符类型
     */
    public static SettingItem newInstance4Divider(){
       // Divider and line items carry no title, content or icon, and only their type codes, 3 and
       // 4, tell them apart.
       return new SettingItem(null, null, null, false, true, TYPE_DIVIDER);
    }

    /**
     * 初始化为分隔线类型
     */
    public static SettingItem newInstance4Line(){
        return new SettingItem(null, null, null, false, true, TYPE_LINE);
    }

    private SettingItem(String title, String content, String icon, boolean onOff, boolean isShowArrow, int type) {
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.onOff = onOff;
        this.isShowArrow = isShowArrow;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public boolean isShowArrow() {
        return isShowArrow;
    }

    public void setShowArrow(boolean showArrow) {
        isShowArrow = showArrow;
    }
}
