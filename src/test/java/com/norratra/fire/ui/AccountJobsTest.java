/*
 * Runs each account task through the real screens: password login, SMS code login, registration,
 * password reset, and the session ending on an expired token. The static helpers find a view in an
 * activity or in its visible form fragment, type and tap, and wait for toasts or for a finished
 * screen with its result; AccountRulesTest imports them too. Results between screens are handed
 * back explicitly with receiveResult. StubServer supplies SMS codes, expires tokens and holds the
 * changed password.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.LoginAccount;
import com.norratra.fire.ui.activity.LoginActivity;
import com.norratra.fire.ui.activity.MainActivity;
import com.norratra.fire.ui.activity.ModifyProfileActivity;
import com.norratra.fire.ui.activity.RegisterActivity;
import com.norratra.fire.ui.fragment.LoginTemplateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import unnamed.FragmentUtils;
import unnamed.UserSessionManager;

/** The account jobs, each from its start through the screens, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    private static final Context CONTEXT = RuntimeEnvironment.getApplication();

    /** The countdown is static; a countdown of an earlier test stays frozen when its looper is cleared. */
    static Activity launchMain() {
        // Clears the intro flag so the launch lands on MainActivity, which the assert then
        // requires.
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        Activity main = Launcher.launch();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Opens the screen as the app does, by an intent to it. */
    static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setClass keeps the caller's extras and only aims the intent at the screen.
        return Launcher.start(intent.setClass(CONTEXT, screen));
    }

    /** Follows what the activity opened to the screen of that class. */
    static Activity follow(Activity from, Class<? extends Activity> screen) {
        Activity to = Launcher.follow(from);
        assertEquals(screen, to.getClass());
        return to;
    }

    /** The form shown in the screen's body: the activity's own, or the login screen's inner one. */
    static View form(Activity activity) {
        // On LoginActivity the form sits one level deeper, in the child manager of the fragment
        // tagged with LoginTemplateFragment's class name; without that fragment this throws.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (activity instanceof LoginActivity) {
            fm = fm.findFragmentByTag(LoginTemplateFragment.class.getName()).getChildFragmentManager();
        }
        return FragmentUtils.getVisibleFragment(fm).getView();
    }

    static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        // The activity's own view wins only when it is shown; otherwise the id is looked up in the
        // visible form, so hidden copies of the same id are passed over.
        return view != null && view.isShown() ? view : form(activity).findViewById(id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        AppTestRunner.tap(view(activity, id));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(int text) {
        // Polls the latest toast until it matches; a matching toast that is already the latest
        // satisfies the wait at once.
        AppTestRunner.await(() -> CONTEXT.getString(text).equals(toast()));
    }

    /** Asks for a code in the shown form and returns what the phone receives. */
    static String getCode(Activity activity, String phone) {
        type(activity, R.id.account, phone);
        tap(activity, R.id.getCode);
        awaitToast(R.string.verification_code_sent);
        // The code is read from StubServer's SMS record only after the sent toast, so it belongs
        // to this request.
        return StubServer.lastSmsCode(phone);
    }

    /** Types the two password fields and taps next. */
    static void setPassword(Activity activity, String password) {
        // The password fields appear only after the code step succeeds, so the helper waits for
        // the confirm field before typing.
        AppTestRunner.await(() -> form(activity).findViewById(R.id.confirmPassword) != null);
        type(activity, R.id.password, password);
        type(activity, R.id.confirmPassword, password);
        tap(activity, R.id.next);
    }

    static void awaitResultOk(Activity activity) {
        // Waits for the screen to finish, then requires RESULT_OK, so finishing with any other
        // result also fails.
        AppTestRunner.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static Activity openLoginFromMine(Activity main) {
        // The third tab is Mine; while logged out its user box opens LoginActivity.
        AppTestRunner.tap(((LinearLayout) main.findViewById(R.id.foot)).getChildAt(2));
        tap(main, R.id.userInfoBox);
        return follow(main, LoginActivity.class);
    }

    @Test
    public void passwordLoginFromTheMineTab() {
        Activity main = launchMain();
        Activity login = openLoginFromMine(main);
        View button = view(login, R.id.login);
        type(login, R.id.account, "1380000000");
        type(login, R.id.password, "abc12345");
        tap(login, R.id.login);
        // A ten-digit phone number is refused locally with the phone-number message, before any
        // request is made.
        assertEquals(CONTEXT.getString(R.string.something_is_incorrect, CONTEXT.getString(R.string.mobile_phone_number)), toast());
        type(login, R.id.account, "13800000001");
        type(login, R.id.password, "abc12");
        tap(login, R.id.login);
        assertEquals(CONTEXT.getString(R.string.something_is_incorrect, CONTEXT.getString(R.string.password)), toast());
        assertTrue(button.isEnabled()); // nothing sent: a request disables the button

        EditText password = view(login, R.id.password);
        // look toggles the password field between the shown and the masked transformation.
        tap(login, R.id.look);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(login, R.id.look);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, R.id.password, "abc99999");
        tap(login, R.id.login);
        // A wrong password does reach the server; the button coming back enabled marks the answer,
        // and the screen stays open.
        AppTestRunner.await(button::isEnabled);
        assertFalse(login.isFinishing());

        type(login, R.id.password, "abc12345");
        tap(login, R.id.login);
        awaitResultOk(login);
        assertTrue(UserSessionManager.isLoggedIn());
        assertEquals("U1001", UserSessionManager.getUserId());
        // login_way 1 marks a password login; smsCodeLogin expects 2 for a code login.
        assertEquals(1, UserSessionManager.getPrefs().getInt("login_way"));
        assertEquals("13800000001", App.getApp(main).getBox(LoginAccount.class).getAll().get(0).getMobilePhoneNumber());
        // The OK result is delivered by hand so that MainActivity shows the logged-in user's
        // nickname on the Mine tab.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), Activity.RESULT_OK, null);
        assertEquals(UserSessionManager.getUserInfo().getNickName(), ((TextView) main.findViewById(R.id.loginName)).getText().toString());

        UserSessionManager.clearLogin();
        login = openLoginFromMine(main);
        // After logout the saved account is offered again: typing a prefix leaves the field
        // holding the saved number.
        type(login, R.id.account, "138");
        assertEquals("13800000001", ((EditText) view(login, R.id.account)).getText().toString());
    }

    @Test
    public void smsCodeLogin() {
        Activity login = open(LoginActivity.class, new Intent());
        tap(login, R.id.accountLogin);
        String code = getCode(login, "13800000001");
        TextView getCode = view(login, R.id.getCode);
        assertFalse(getCode.isEnabled());
        // Right after sending, the button is disabled and shows a countdown starting at 59
        // seconds.
        assertEquals(CONTEXT.getString(R.string.how_many_seconds, 59), getCode.getText().toString());

        type(login, R.id.verificationCode, code);
        tap(login, R.id.login);
        awaitResultOk(login);
        assertTrue(UserSessionManager.isLoggedIn());
        assertEquals(2, UserSessionManager.getPrefs().getInt("login_way"));
    }

    @Test
    public void registerFromTheLoginScreen() {
        Activity login = open(LoginActivity.class, new Intent());
        tap(login, R.id.register);
        Activity register = follow(login, RegisterActivity.class);
        type(register, R.id.account, "13800000001");
        // A number that is already registered is refused, and the get-code button comes back
        // enabled.
        tap(register, R.id.getCode);
        awaitToast(R.string.the_account_registered);
        assertTrue(view(register, R.id.getCode).isEnabled());

        // A new number then gets a code, passes the code step and sets its password.
        type(register, R.id.verificationCode, getCode(register, "13900000005"));
        tap(register, R.id.next);
        setPassword(register, "new123");
        awaitResultOk(register);
        // RegisterActivity's OK result, passed to login, finishes login too and leaves the new
        // user signed in.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, null);
        awaitResultOk(login);
        assertTrue(UserSessionManager.isLoggedIn());
        assertEquals("13900000005", UserSessionManager.getUserInfo().getMobileCode());
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() {
        Activity login = open(LoginActivity.class, new Intent());
        tap(login, R.id.forgetPassword);
        Activity modify = follow(login, ModifyProfileActivity.class);
        type(modify, R.id.verificationCode, getCode(modify, "13800000001"));
        tap(modify, R.id.next);
        setPassword(modify, "new123");
        awaitResultOk(modify);
        assertEquals(CONTEXT.getString(R.string.modify_password_success), toast());

        // The old password now fails and the new one works, which shows the reset reached the
        // server.
        type(login, R.id.account, "13800000001");
        type(login, R.id.password, "abc12345");
        tap(login, R.id.login);
        AppTestRunner.await(() -> view(login, R.id.login).isEnabled());
        assertFalse(login.isFinishing());
        type(login, R.id.password, "new123");
        tap(login, R.id.login);
        awaitResultOk(login);
    }

    @Test
    public void anExpiredTokenEndsTheSession() {
        AppTestRunner.logIn("13800000001", "abc12345");
        Activity main = launchMain();
        AppTestRunner.await(() -> App.getApp(main).getBox(Device.class).getAll().size() > 0);
        // Once the tokens expire, the next authorized request fails; opening the messages tab
        // below sends one.
        StubServer.expireTokens("13800000001");
        // a device is up for longer than the 3 s in which the tabs ignore a repeated logout event
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        AppTestRunner.tap(((LinearLayout) main.findViewById(R.id.foot)).getChildAt(1));
        follow(main, LoginActivity.class);
        // The session ends fully: the user is logged out, the authorization pref is emptied and
        // the stored devices are removed.
        assertEquals(CONTEXT.getString(R.string.token_invalid_suggest_to_re_login), toast());
        assertFalse(UserSessionManager.isLoggedIn());
        assertEquals("", UserSessionManager.getPrefs().getString("authorization"));
        assertEquals(0, App.getApp(main).getBox(Device.class).getAll().size());
    }
}
