/*
 * Tests that bind or change a phone number through ModifyProfileActivity, with StubServer
 * supplying the SMS codes. enterCode handles the number-and-code step, and setPassword fills the
 * password page that follows it. answerMergeQuestion deals with the dialog shown when the phone
 * already belongs to another account. row idles the looper before reading a menu row so that the
 * list is laid out.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.ui.activity.MainActivity;
import com.norratra.fire.ui.activity.ModifyProfileActivity;
import com.norratra.fire.ui.activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.StubServer;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class PhoneTest {

    @Test
    public void changePhoneFromProfileSavesTheNewNumber() {
        AppTestRunner.logIn("13800000001", "abc12345");
        Activity profile = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        // For a logged-in user, row 4 of the profile opens the phone change screen.
        AppTestRunner.tap(row(profile, 4));
        Activity modify = Launcher.follow(profile);

        enterCode(modify, "13900000009");
        AppTestRunner.await(modify::isFinishing);
        // The profile is handed the result by hand; the session and row 4 then show the new
        // number.
        shadowOf(profile).receiveResult(new Intent(profile, ModifyProfileActivity.class), Activity.RESULT_OK, null);

        assertEquals("13900000009", UserSessionManager.getUserInfo().getMobileCode());
        assertEquals("13900000009", ((TextView) row(profile, 4).findViewById(R.id.menuContent)).getText().toString());
    }

    @Test
    public void weChatUserBindsAPhoneFromTheAddDeviceButton() {
        // A WeChat user has no phone: the add-device button asks to bind one first, and confirming
        // opens the modify screen.
        WeChatTest.weChatLogIn("oStandIn0001");
        Activity main = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppTestRunner.tap(main.findViewById(R.id.topRight));
        AppTestRunner.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm));
        Activity modify = Launcher.follow(main);

        enterCode(modify, "13900000009");
        setPassword(modify, "abc12345");
        AppTestRunner.await(modify::isFinishing);

        assertEquals("13900000009", UserSessionManager.getUserInfo().getMobileCode());
        // Logging in with the new phone and password shows that the account now holds both.
        AppTestRunner.logIn("13900000009", "abc12345");
    }

    @Test
    public void bindingAPhoneOfAnotherAccountMergesIntoItAfterTheQuestion() {
        WeChatTest.weChatLogIn("oStandIn0001");
        // These extras, with action 2, are the ones the profile uses when the user has no phone.
        Activity modify = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ModifyProfileActivity.class)
                .putExtra("title", "").putExtra("action", 2).putExtra("modify_telephone_number", ""));

        enterCode(modify, "13800000001");
        setPassword(modify, "xyz67890");
        // Cancelling the merge leaves next enabled so the user can retry; confirming merges into
        // the account that owns the phone, whose id is U1001.
        answerMergeQuestion(R.id.cancel);
        assertTrue(modify.findViewById(R.id.next).isEnabled());
        AppTestRunner.tap(modify.findViewById(R.id.next));
        answerMergeQuestion(R.id.confirm);
        AppTestRunner.await(modify::isFinishing);

        assertEquals("U1001", UserSessionManager.getUserId());
        assertEquals("13800000001", UserSessionManager.getUserInfo().getMobileCode());
        // After the merge, the password set on the modify screen opens the merged account.
        AppTestRunner.logIn("13800000001", "xyz67890");
    }

    /** Waits for the question whether to merge with the account that holds the phone or WeChat, and answers it. */
    static void answerMergeQuestion(int button) {
        AppTestRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AppTestRunner.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(button));
    }

    /** Types the number, asks for the code, types the code the server sent and taps next. */
    static void enterCode(Activity screen, String phone) {
        ((TextView) screen.findViewById(R.id.account)).setText(phone);
        AppTestRunner.tap(screen.findViewById(R.id.getCode));
        // Polls the stub server until it has recorded a code for this number.
        AppTestRunner.await(() -> StubServer.lastSmsCode(phone) != null);
        ((TextView) screen.findViewById(R.id.verificationCode)).setText(StubServer.lastSmsCode(phone));
        AppTestRunner.tap(screen.findViewById(R.id.next));
    }

    private static void setPassword(Activity screen, String password) {
        // The password fields only appear after the code step, so the test waits for them.
        AppTestRunner.await(() -> screen.findViewById(R.id.password) != null);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        ((TextView) screen.findViewById(R.id.confirmPassword)).setText(password);
        AppTestRunner.tap(screen.findViewById(R.id.next));
    }

    static View row(Activity screen, int position) {
        // Idling 100 ms first lets the list lay out its rows, so the view holder lookup does not
        // return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = screen.findViewById(R.id.menuRcv);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
