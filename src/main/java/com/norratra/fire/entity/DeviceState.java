/*
 * Holds the title, icon resource and count of one state card; only the count changes after
 * construction.
 */
package com.norratra.fire.entity;

/**
 * One state card on the home map. A count of -1 means no count is known yet.
 */
public class DeviceState {
    private String title;
    private int count;
    private int icon;

    public DeviceState(String title, int count, int icon) {
        this.title = title;
        this.count = count;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    /**
     * Any value from 0 up replaces the -1 marker for an unknown count.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getIcon() {
        return icon;
    }
}
