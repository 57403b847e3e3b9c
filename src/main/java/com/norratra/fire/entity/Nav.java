/*
 * A plain state object for one navigation entry. It holds a title given as text or as a resource
 * number, icon and text colour resources for the normal and checked looks, a checked flag and an
 * unread count. NavList flips the checked flag through setChecked when the selection moves, and
 * nothing in this class chooses which resources apply.
 */
package com.norratra.fire.entity;

public class Nav {
    private boolean checked;//标识是否选中状态
    private String title;
    private int titleRes;
    private int iconRes;//普通状态下的图标
    private int checkedIconRes;//选中状态下的图标
    private int textColorRes;//普通状态下的文字颜色
    private int checkedTextColorRes;//选中状态下的文字颜色
    /**
     * The count is stored as a byte, so it ranges from -128 to 127, and a caller holding an int
     * must cast it.
     */
    private byte unreadCount;

    public Nav() {
    }

    /**
     * This constructor leaves title null, while the other sets title and leaves titleRes at 0.
     * Neither sets checked, so it starts false.
     */
    public Nav(int titleRes, int iconRes, int checkedIconRes, int textColorRes, int checkedTextColorRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.checkedIconRes = checkedIconRes;
        this.textColorRes = textColorRes;
        this.checkedTextColorRes = checkedTextColorRes;
    }

    public Nav(String title, int iconRes, int checkedIconRes, int textColorRes, int checkedTextColorRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.checkedIconRes = checkedIconRes;
        this.textColorRes = textColorRes;
        this.checkedTextColorRes = checkedTextColorRes;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getCheckedIconRes() {
        return checkedIconRes;
    }

    public void setCheckedIconRes(int checkedIconRes) {
        this.checkedIconRes = checkedIconRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public void setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
    }

    public int getCheckedTextColorRes() {
        return checkedTextColorRes;
    }

    public void setCheckedTextColorRes(int checkedTextColorRes) {
        this.checkedTextColorRes = checkedTextColorRes;
    }

    public byte getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(byte unreadCount) {
        this.unreadCount = unreadCount;
    }
}
