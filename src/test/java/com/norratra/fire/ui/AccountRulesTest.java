/*
 * Checks the refusals the account screens rest on, using AccountJobsTest's helpers: local checks
 * that refuse bad input before any request, server refusals that show their toasts and reset the
 * get-code countdown, and SetPasswordFragment's password rule called directly. The reset screen is
 * opened directly as ModifyProfileActivity with action 1.
 */
package com.norratra.fire.ui;

import static com.norratra.fire.ui.AccountJobsTest.awaitToast;
import static com.norratra.fire.ui.AccountJobsTest.form;
import static com.norratra.fire.ui.AccountJobsTest.getCode;
import static com.norratra.fire.ui.AccountJobsTest.open;
import static com.norratra.fire.ui.AccountJobsTest.tap;
import static com.norratra.fire.ui.AccountJobsTest.toast;
import static com.norratra.fire.ui.AccountJobsTest.type;
import static com.norratra.fire.ui.AccountJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.R;
import com.norratra.fire.ui.activity.LoginActivity;
import com.norratra.fire.ui.activity.ModifyProfileActivity;
import com.norratra.fire.ui.fragment.SetPasswordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** The rules the account screens rest on: local refusals, the servers' refusals, the password rule. */
@RunWith(AppTestRunner.class)
public class AccountRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Activity openForgotPassword() {
        // Opens ModifyProfileActivity with action 1 and an empty title, without going through the
        // login screen.
        return open(ModifyProfileActivity.class, new Intent().putExtra("action", 1).putExtra("title", ""));
    }

    private String incorrect(int what) {
        // Builds the generic something-is-incorrect toast with the named field filled in.
        return context.getString(R.string.something_is_incorrect, context.getString(what));
    }

    @Test
    public void codeFormsRefuseABadPhoneOrShortCodeWithoutSending() {
        Activity login = open(LoginActivity.class, new Intent());
        tap(login, R.id.accountLogin);
        type(login, R.id.account, "1380000000");
        tap(login, R.id.getCode);
        assertEquals(incorrect(R.string.mobile_phone_number), toast());
        // The button is still enabled, so nothing was sent and no countdown started.
        assertTrue(view(login, R.id.getCode).isEnabled());
        type(login, R.id.account, "13800000001");
        type(login, R.id.verificationCode, "123");
        tap(login, R.id.login);
        assertEquals(incorrect(R.string.verification_code), toast());
        assertTrue(view(login, R.id.login).isEnabled());

        Activity forgot = openForgotPassword();
        type(forgot, R.id.account, "13800000001");
        type(forgot, R.id.verificationCode, "123");
        tap(forgot, R.id.next);
        // For a three-digit code the reset form gives its own code message, where the login form
        // gives the generic one.
        assertEquals(context.getString(R.string.verification_code_incorrect), toast());
        assertTrue(view(forgot, R.id.next).isEnabled());
    }

    @Test
    public void codeRefusalsGiveTheirToastsAndEndTheCountdown() {
        Activity forgot = openForgotPassword();
        TextView getCode = view(forgot, R.id.getCode);
        type(forgot, R.id.account, "13900000009");
        tap(forgot, R.id.getCode);
        // An unregistered number is refused by the server, and both the button and its label are
        // reset instead of counting down.
        awaitToast(R.string.the_account_not_registered);
        assertTrue(getCode.isEnabled());
        assertEquals(context.getString(R.string.get_verification_code), getCode.getText().toString());

        getCode(forgot, "13800000001");
        // A wrong code is refused by the server, and the password step never appears.
        type(forgot, R.id.verificationCode, "000000");
        tap(forgot, R.id.next);
        awaitToast(R.string.verification_code_incorrect);
        AppTestRunner.await(() -> view(forgot, R.id.next).isEnabled());
        assertNull(form(forgot).findViewById(R.id.confirmPassword));

        // a minute on the device's clock ends the countdown; the server's own clock finds the code too recent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The device's countdown is over, so the button is enabled, but the server refuses as too
        // frequent and the button stays enabled.
        assertTrue(getCode.isEnabled());
        tap(forgot, R.id.getCode);
        awaitToast(R.string.verification_code_send_too_frequently_try_later);
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void newPasswordsMustMatchAndMixLettersAndDigits6To18() {
        SetPasswordFragment form = new SetPasswordFragment();
        assertFalse(form.validatePasswords(new String[]{"abc123", "abc124"}));
        assertEquals(context.getString(R.string.password_and_confirm_password_not_same), toast());
        // Each bad case gets the length-and-mix message: 5 characters, digits only, letters only,
        // 19 characters, and a space.
        for (String bad : new String[]{"abc12", "123456", "abcdef", "abc123abc123abc1234", "abc 123"}) {
            // Reset so the toast read below comes from this case, not from the one before.
            ShadowToast.reset();
            assertFalse(bad, form.validatePasswords(new String[]{bad, bad}));
            assertEquals(context.getString(R.string.password_length_range_6_18), toast());
        }
        assertTrue(form.validatePasswords(new String[]{"abc123", "abc123"}));
        // Eighteen mixed characters is the longest password accepted; six is the shortest, per the
        // line above.
        assertTrue(form.validatePasswords(new String[]{"123abc123abc123abc", "123abc123abc123abc"}));
    }
}
