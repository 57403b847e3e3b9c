/*
 * Holds the icon resource, title and content text of one menu row, plus a badge flag that is the
 * only state changing after construction.
 */
package com.norratra.fire.entity;

/**
 * One menu row. showBadge starts false.
 */
public class MenuItem {
    private int icon;
    private String title;
    private String content;
    private boolean showBadge;

    public MenuItem(int icon, String title, String content) {
        this.icon = icon;
        this.title = title;
        this.content = content;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    /**
     * Toggling the flag changes only this object; the row shows the change only when it is drawn
     * again.
     */
    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }
}
