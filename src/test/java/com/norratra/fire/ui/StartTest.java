/*
 * Checks both launch paths. On a first start Launcher.launch opens IntroActivity, whose last of
 * four pager pages shows a start button that leads to MainActivity and stores show_intro as false.
 * Once that preference is false, launch goes straight to MainActivity.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.ui.activity.IntroActivity;
import com.norratra.fire.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheIntroWhoseLastPageOpensTheTabs() {
        Activity intro = Launcher.launch();
        assertTrue(intro instanceof IntroActivity);

        ViewPager pager = intro.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        AppTestRunner.await(() -> true);
        // The pager holds several pages as children, and each may hold a start button, so only a
        // visible one is taken. If none is visible, start stays null and null is tapped. If
        // several are visible, the last child checked wins.
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        AppTestRunner.tap(start);
        Activity main = Launcher.follow(intro);

        assertTrue(main instanceof MainActivity);
        // MainActivity's foot bar must hold exactly three children.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.foot)).getChildCount());
        // The default of true makes a missing key fail this check, so the intro must have written
        // false, not just skipped the write.
        assertFalse(UserSessionManager.getPrefs().getBoolean("show_intro", true));
    }

    @Test
    public void laterStartsGoStraightToTheTabs() {
        UserSessionManager.getPrefs().putBoolean("show_intro", false);

        assertTrue(Launcher.launch() instanceof MainActivity);
    }
}
