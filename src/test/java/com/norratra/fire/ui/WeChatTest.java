/*
 * Drives WeChat login and binding through LoginActivity and ProfileActivity, with
 * StandInWeChat.answerNext choosing the result of the next WeChat request. Each test taps a view
 * through AppTestRunner, lets Launcher.follow carry on from the activity the tap started, and then
 * awaits the screen or session state it expects. Every switch helper reaches the WeChat row as row
 * 6 of PhoneTest.row. weChatLogIn logs in an openid by calling TokenLoginPresenter directly, so a
 * later test step can tell which account that openid belongs to.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.activity.LoginActivity;
import com.norratra.fire.ui.activity.ProfileActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.StandInWeChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.TokenLoginPresenter;
import unnamed.UserInfoView;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class WeChatTest {

    @Test
    public void weChatIconLogsInWithLoginWayThree() {
        Activity login = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppTestRunner.tap(login.findViewById(R.id.wechatLogin));
        Launcher.follow(login);
        // The login screen finishing marks the end of the WeChat login, so the session checks
        // below must wait for it.
        AppTestRunner.await(login::isFinishing);

        assertTrue(UserSessionManager.isLoggedIn());
        // A WeChat login must record login_way as 3, whatever way was stored before.
        assertEquals(3, UserSessionManager.getPrefs().getInt("login_way"));
    }

    @Test
    public void aCancelledAnswerLeavesTheUserLoggedOutWithItsToast() {
        Activity login = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Set before the tap so that the very next WeChat answer is a user cancel.
        StandInWeChat.answerNext(BaseResp.ErrCode.ERR_USER_CANCEL);
        AppTestRunner.tap(login.findViewById(R.id.wechatLogin));
        Launcher.follow(login);

        // A cancel must give the login_fail toast, leave no session and keep the login screen open
        // for another try.
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSessionManager.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void profileSwitchUnbindsAndBindsWeChat() {
        AppTestRunner.logIn("13800000002", "abc12345");
        Activity profile = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        // The account for 13800000002 starts bound, so the first tap below is an unbind.
        assertTrue(weChatSwitch(profile).isChecked());
        // the title on the left, the switch on the right under its tap layer
        View row = PhoneTest.row(profile, 6), title = row.findViewById(R.id.menuTitle);
        View layer = row.findViewById(R.id.menuSwitchLayer), frame = (View) layer.getParent();
        // The title must have a width and end at or left of the switch frame's left edge, so the
        // two never overlap.
        assertTrue(title.getWidth() > 0 && title.getRight() <= frame.getLeft());
        assertEquals(row.getWidth() - row.getPaddingRight(), frame.getRight());
        // The tap layer must match the switch's size exactly so that a tap anywhere on the switch
        // lands on the layer.
        assertEquals(weChatSwitch(profile).getWidth(), layer.getWidth());
        assertEquals(weChatSwitch(profile).getHeight(), layer.getHeight());

        // Unbinding asks first: the tap opens an alert dialog, and only its confirm button
        // unbinds, which sets isBind to 0.
        AppTestRunner.tap(PhoneTest.row(profile, 6).findViewById(R.id.menuSwitchLayer));
        AppTestRunner.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm));
        AppTestRunner.await(() -> !weChatSwitch(profile).isChecked());
        assertEquals(0, UserSessionManager.getUserInfo().getIsBind());

        // Binding again goes through the WeChat flow with no question and must set isBind back to
        // 1.
        tapWeChatSwitch(profile);
        AppTestRunner.await(() -> weChatSwitch(profile).isChecked());
        assertEquals(1, UserSessionManager.getUserInfo().getIsBind());
    }

    @Test
    public void bindingAWeChatOfAnotherAccountMergesItAfterTheQuestion() {
        // The openid is first given an account by a WeChat login before 13800000001 logs in, so
        // binding it from this profile hits an openid that already has a user.
        weChatLogIn("oStandIn0001");
        AppTestRunner.logIn("13800000001", "abc12345");
        Activity profile = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        // The first bind attempt is cancelled in WeChat, so the switch must still be off when the
        // loop starts.
        StandInWeChat.answerNext(BaseResp.ErrCode.ERR_USER_CANCEL);
        tapWeChatSwitch(profile);

        // Answering cancel to the merge question must leave the switch off, which the next pass
        // checks. Confirm then merges, and only after that does the switch turn on.
        for (int answer : new int[]{R.id.cancel, R.id.confirm}) {
            assertFalse(weChatSwitch(profile).isChecked());
            tapWeChatSwitch(profile);
            PhoneTest.answerMergeQuestion(answer);
        }
        AppTestRunner.await(() -> weChatSwitch(profile).isChecked());

        weChatLogIn("oStandIn0001");
        // After the merge, logging in with the same openid must reach user U1001.
        assertEquals("U1001", UserSessionManager.getUserId());
    }

    /** Taps the switch and lets the WeChat stand-in answer. */
    private static void tapWeChatSwitch(Activity profile) {
        AppTestRunner.tap(PhoneTest.row(profile, 6).findViewById(R.id.menuSwitchLayer));
        Launcher.follow(profile);
    }

    /**
     * Row 6 of the profile menu must hold the WeChat switch; every helper here depends on that
     * index.
     */
    private static Switch weChatSwitch(Activity profile) {
        return PhoneTest.row(profile, 6).findViewById(R.id.menuSwitch);
    }

    /** Logs in the stand-in WeChat user as WXEntryActivity's broadcast hands it to TokenLoginPresenter. */
    static void weChatLogIn(String openid) {
        // Three states: null while waiting, true on success, false on failure. The await below
        // ends on either answer.
        AtomicReference<Boolean> done = new AtomicReference<>();
        // The token is a JSON object with only the openid, pasted in without escaping, so the
        // openid must not contain a quote or backslash.
        new TokenLoginPresenter(new UserInfoView() {
            @Override
            public void onTokenLoginSuccess(UserInfo userInfo) {
                done.set(true);
            }

            @Override
            public void onTokenLoginFailed() {
                done.set(false);
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        }).loginWithToken("{\"openid\":\"" + openid + "\"}");
        AppTestRunner.await(() -> done.get() != null);
        // A failed token login makes the calling test fail here.
        assertTrue(done.get());
    }
}
