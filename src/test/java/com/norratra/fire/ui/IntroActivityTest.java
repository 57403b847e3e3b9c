/*
 * Checks the four-page intro pager by swiping through it like a user. The test starts
 * IntroActivity, and on each page asserts the pager's current item and that the page's start view
 * shows only on the last page. swipe feeds a synthetic touch gesture into the decor view, advances
 * the main looper and scrolls the pager by hand, so each page turn is settled before the next
 * assertion. A final swipe back from the last page must return to the one before it.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.ui.activity.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class IntroActivityTest {

    /** A finger drawn across the pager: from right to left turns to the next page. */
    private static void swipe(Activity activity, boolean toNext) {
        View screen = activity.getWindow().getDecorView();
        // A next swipe runs from x 280 to x 40 and a back swipe from 40 to 280, both at y 200, so
        // the two directions cover the same 240-pixel distance.
        float from = toNext ? 280 : 40, to = toNext ? 40 : 280;
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 200, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves at 10 ms steps split the distance evenly, so the pager sees a drag and
            // not one jump; for a next swipe, i = 1 gives 280 + (40 - 280) * 1 / 4 = 220, then
            // 160, 100 and 40.
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 200, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to, 200, 0));
        // A second of looper time lets the fling's settle and any posted work run before the
        // caller reads the current item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.viewPager).computeScroll(); // as the next frame drawn would: Robolectric draws none
    }

    @Test
    public void thePagesSwipeAndOnlyTheLastOffersStart() {
        Activity intro = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        ViewPager pager = intro.findViewById(R.id.viewPager);

        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            View start = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.start);
            // Only index 3 may show the start view, and the others must have it GONE rather than
            // merely INVISIBLE.
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, start.getVisibility());
            swipe(intro, true);
        }
        // Four swipes from page 0 end on page 3, not 4: the last swipe has no further page to go
        // to.
        assertEquals(3, pager.getCurrentItem());
        swipe(intro, false);
        assertEquals(2, pager.getCurrentItem());
    }
}
