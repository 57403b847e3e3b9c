/*
 * Keeps an ordered list of Nav entries together with the indexes of the current and previous
 * selection, both -1 until something is checked. check moves the selection and keeps each Nav's
 * checked flag in step with curPos.
 */
package com.norratra.fire.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航列表管理类
 */
public class NavList {
    private final List<Nav> navList;
    private int curPos = -1;
    private int lastPos = -1;

    public NavList(int initialCapacity) {
        if (initialCapacity < 0) {
            // ArrayList throws IllegalArgumentException for a negative capacity, so negative
            // values fall back to 5; a capacity of zero is kept.
            initialCapacity = 5;
        }
        navList = new ArrayList<>(initialCapacity);
    }

    public List<Nav> getNavList() {
        return navList;
    }

    public int getCurPos() {
        return curPos;
    }

    public int getLastPos() {
        return lastPos;
    }

    public void addNav(Nav nav){
        navList.add(nav);
    }

    /**
     * 选中【curPos】位置的导航
     *
     * @param curPos 需要选中的导航位置
     * @return 成功选中返回true，否则返回false
     */
    public boolean check(int curPos) {
        // For example, starting from -1, check(2) marks item 2, sets lastPos to -1 and curPos to
        // 2, and returns true. Calling check(2) again changes no flags, sets lastPos to 2 and
        // returns false.
        final boolean isCheckSuc;
        if (curPos >= 0 && curPos < navList.size()) {
            if (curPos == this.curPos) {
                //如果被选中的和当前选中的是同一个，则只需要更新【lastPos】即可
                lastPos = this.curPos;
                this.curPos = curPos;
                isCheckSuc = false;
            } else {
                if (this.curPos != -1) {
                    navList.get(this.curPos).setChecked(false);
                }
                navList.get(curPos).setChecked(true);
                lastPos = this.curPos;
                this.curPos = curPos;
                isCheckSuc = true;
            }
        } else {
            isCheckSuc = false;
        }
        return isCheckSuc;
    }
}
