/*
 * Checks NavList's single-check rule through check(int), reading the list's state as one mark per
 * nav plus the last and current positions.
 */
package com.norratra.fire.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NavListTest {

    private static String checked(NavList navs) {
        StringBuilder marks = new StringBuilder();
        for (Nav nav : navs.getNavList()) {
            marks.append(nav.isChecked() ? 'x' : '-');
        }
        // Format example: "x-- -1>0" means the first nav is checked, last position -1 and current
        // 0; a fresh list reports -1 as last.
        return marks + " " + navs.getLastPos() + ">" + navs.getCurPos();
    }

    @Test
    public void checkMovesTheOneCheckAndRefusesTheCheckedOrAMissingPosition() {
        NavList navs = new NavList(3);
        for (int i = 0; i < 3; i++) {
            navs.addNav(new Nav(i, 0, 0, 0, 0));
        }

        assertTrue(navs.check(0));
        assertEquals("x-- -1>0", checked(navs));
        assertTrue(navs.check(2));
        assertEquals("--x 0>2", checked(navs));
        // Checking the current position again returns false, yet still copies curPos into lastPos,
        // giving 2>2.
        assertFalse(navs.check(2));
        assertEquals("--x 2>2", checked(navs));
        // Positions outside 0..2 are refused and leave the marks and both positions unchanged.
        assertFalse(navs.check(3));
        assertFalse(navs.check(-1));
        assertEquals("--x 2>2", checked(navs));
    }
}
