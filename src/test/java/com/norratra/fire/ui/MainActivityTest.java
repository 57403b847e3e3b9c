/*
 * Tests the three-tab main screen: its first-run guide dialogs, tab switching, the add button's
 * login and phone-binding checks, a start with a session the server no longer knows, and the
 * double back press that quits. The helpers read what a user sees: tapTab taps a child of the foot
 * bar, checkedTab finds the single tab showing its checked icon, and assertOnTab checks the title,
 * icon, visible fragment and add button together. Tests share state through UserSessionManager
 * preferences, such as read_guides, login_way and show_intro, which they seed before starting the
 * activity.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.activity.AddDeviceActivity;
import com.norratra.fire.ui.activity.LoginActivity;
import com.norratra.fire.ui.activity.MainActivity;
import com.norratra.fire.ui.activity.ModifyProfileActivity;
import com.norratra.fire.ui.activity.SetupActivity;
import com.norratra.fire.ui.fragment.HomeFragment;
import com.norratra.fire.ui.fragment.MessageFragment;
import com.norratra.fire.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.plugins.RxJavaPlugins;
import unnamed.FragmentUtils;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * TITLES, CHECKED and TABS are parallel: index i holds tab i's title, checked icon and
     * fragment class, in the order of the foot bar's children.
     */
    private static final int[] TITLES = {R.string.home, R.string.message, R.string.mine};
    private static final int[] CHECKED = {R.mipmap.ic_nav_home_checked, R.mipmap.ic_nav_msg_checked, R.mipmap.ic_nav_mine_checked};
    private static final Class<?>[] TABS = {HomeFragment.class, MessageFragment.class, MineFragment.class};

    private static Activity startMain() {
        return Launcher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static void tapTab(Activity main, int position) {
        AppTestRunner.tap(((ViewGroup) main.findViewById(R.id.foot)).getChildAt(position));
    }

    /** The tab items showing their checked icon. */
    private static int checkedTab(Activity main) {
        ViewGroup foot = main.findViewById(R.id.foot);
        // -1 stands for no checked tab; the assertion in the loop fails as soon as a second tab
        // also shows its checked icon, so the result is the one checked index or -1.
        int checked = -1;
        for (int i = 0; i < foot.getChildCount(); i++) {
            TextView nav = foot.getChildAt(i).findViewById(R.id.nav);
            // The top compound drawable is index 1 of left, top, right and bottom, and it is
            // matched by the resource it was created from, so tab i counts as checked only with
            // its own CHECKED[i] icon.
            if (shadowOf(nav.getCompoundDrawables()[1]).getCreatedFromResId() == CHECKED[i]) {
                assertEquals("two tabs checked", -1, checked);
                checked = i;
            }
        }
        return checked;
    }

    private static void assertOnTab(Activity main, int position) {
        assertEquals(main.getString(TITLES[position]), ((TextView) main.findViewById(R.id.topTitle)).getText().toString());
        assertEquals(position, checkedTab(main));
        // The visible fragment must be of this tab's class, so a hidden fragment from another tab
        // does not pass.
        assertEquals(TABS[position], FragmentUtils.getVisibleFragment(((AppCompatActivity) main).getSupportFragmentManager()).getClass());
        // The top-right add button must be visible on Home and hidden on the other two tabs.
        assertEquals(position == 0, main.findViewById(R.id.topRight).getVisibility() == View.VISIBLE);
    }

    @Test
    public void guidesThenTabsSwitchAndAddAsksForLogin() {
        Activity main = startMain();

        Dialog guide = ShadowDialog.getLatestDialog();
        View homeGuide = guide.findViewById(R.id.guideRead);
        // The dialog stays showing after the Home guide is read, and only the second guideRead tap
        // closes it.
        AppTestRunner.tap(homeGuide);
        assertTrue(guide.isShowing());
        assertNotSame(homeGuide, guide.findViewById(R.id.guideRead)); // the Message guide now
        AppTestRunner.tap(guide.findViewById(R.id.guideRead));
        assertFalse(guide.isShowing());

        assertOnTab(main, 0);
        tapTab(main, 1);
        assertOnTab(main, 1);
        tapTab(main, 2);
        assertOnTab(main, 2);
        // Tapping the tab already selected must leave tab 2 as it was, still with exactly one
        // checked icon.
        tapTab(main, 2);
        assertOnTab(main, 2);
        tapTab(main, 0);
        assertOnTab(main, 0);

        // With no logged-in session the add button asks for login, and confirming starts
        // LoginActivity for a result rather than with a plain start.
        AppTestRunner.tap(main.findViewById(R.id.topRight));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.need_login_to_continue_login_now), ((TextView) ask.findViewById(R.id.content)).getText().toString());
        AppTestRunner.tap(ask.findViewById(R.id.confirm));
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void theGuidesAreSavedAsReadWhenShownAndNotShownAgain() {
        startMain();
        Dialog guide = ShadowDialog.getLatestDialog();
        // The Home guide is saved as read as soon as it is shown, before any tap, and the Message
        // guide joins the set when it in turn is shown.
        assertEquals(set(HomeFragment.class.getName()), UserSessionManager.getPrefs().getStringSet("read_guides"));
        AppTestRunner.tap(guide.findViewById(R.id.guideRead));
        assertEquals(set(HomeFragment.class.getName(), MessageFragment.class.getName()),
                UserSessionManager.getPrefs().getStringSet("read_guides"));
        int shown = ShadowDialog.getShownDialogs().size();

        startMain();

        // With both guides in the set, starting a second main screen shows no new dialog, so the
        // count of shown dialogs is unchanged.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void addDeviceOpensForAPhoneUserAndAsksAWeChatUserWithoutOneToBindAPhone() {
        // Marking both guides read keeps the guide dialog away, so the latest dialog further down
        // is the one the add button opens.
        UserSessionManager.getPrefs().putStringSet("read_guides", set(HomeFragment.class.getName(), MessageFragment.class.getName()));
        AppTestRunner.logIn("13800000001", "abc12345");
        Activity main = startMain();

        AppTestRunner.tap(main.findViewById(R.id.topRight));
        // A logged-in user with a phone number goes straight to AddDeviceActivity, with no dialog.
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The session of a WeChat sign-in (login way 3) whose user has no phone number.
        UserSessionManager.getPrefs().putInt("login_way", 3);
        // The cleared number is saved back through saveUserInfoData before the tap, so the check
        // the add button makes finds a stored user without one.
        UserInfo user = UserSessionManager.getUserInfo();
        user.setMobileCode(null);
        UserSessionManager.saveUserInfoData(user);
        AppTestRunner.tap(main.findViewById(R.id.topRight));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.need_to_bind_mobile_phone_number_to_add_device),
                ((TextView) ask.findViewById(R.id.content)).getText().toString());
        AppTestRunner.tap(ask.findViewById(R.id.confirm));
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyProfileActivity.class.getName(), bind.getComponent().getClassName());
        // The intent must carry action 2, and the default of -1 makes a missing extra fail rather
        // than pass.
        assertEquals(2, bind.getIntExtra("action", -1));
    }

    @Test
    public void aSessionWhoseUserTheServerNoLongerHasStartsWithoutAFault() {
        List<Throwable> faults = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(faults::add); // what would end the app on a device
        try {
            AppTestRunner.logIn("13800000001", "abc12345");
            UserSessionManager.setUserId("U9999"); // the profile answer: 11001, no user
            startMain();
            // Two seconds of wall time let the profile request and its error path run before the
            // fault list is read; any error reaching the handler fails the comparison with an
            // empty list.
            long end = System.currentTimeMillis() + 2_000;
            AppTestRunner.await(() -> System.currentTimeMillis() > end);
            assertEquals(new ArrayList<Throwable>(), faults);
        } finally {
            // Resetting in finally stops the collecting handler from leaking into later tests even
            // when an assertion fails.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void aSecondBackWithin900msQuitsAndALaterOneWarnsAgain() {
        List<Activity> screens = new ArrayList<>();
        // onScreen records each activity that launch starts, and it is replaced with a no-op right
        // after so later starts are not collected.
        Launcher.onScreen = screens::add;
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        Activity main = Launcher.launch();
        Launcher.onScreen = activity -> { };
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a device's uptime clock is long past 900 ms

        // The first back press shows the quit warning and does not finish.
        main.onBackPressed();
        int toasts = ShadowToast.shownToastCount();
        assertEquals(main.getString(R.string.tap_on_more_time_to_quit), ShadowToast.getTextOfLatestToast());
        // 1000 ms is past the 900 ms window, so the next press counts as a first one again: one
        // more toast and no finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // 600 ms falls within 900 ms of the previous press, so this back quits: no toast, and
        // every screen recorded since launch, SetupActivity first, must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.onBackPressed();

        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(screens.get(0) instanceof SetupActivity);
        for (Activity screen : screens) {
            assertTrue(screen.isFinishing());
        }
    }

    private static Set<String> set(String... names) {
        // A HashSet, so comparing with the stored set ignores order.
        return new HashSet<>(Arrays.asList(names));
    }
}
