/*
 * Calls LoginPresenter and IotRepository directly and waits on their callbacks. It checks that
 * each login refusal gets its own toast, that device power comes through per device mac, and that
 * a user answer with a non-zero code carries no content. Each result is caught in an
 * AtomicReference that a callback sets and that AppTestRunner.await polls until it is no longer
 * null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.PageDevices;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;


/** Rules of the data layer that the screens' job tests do not reach, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class ServerRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The anonymous view reads outcome only when a callback fires, after construction, so
     * declaring outcome below it does no harm.
     */
    private final ActionView view = new ActionView() {
        @Override
        public void onLoginSuccess() {
            outcome.set("ok");
        }

        @Override
        public void onLoginFailed() {
            outcome.set("failed");
        }

        @Override
        public Context getContext() {
            return context;
        }
    };
    /**
     * Null means no answer yet; that is the only thing the login waits check.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();

    /**
     * Runs one login that must fail and returns the latest toast. outcome is cleared first so that
     * a result left by an earlier call cannot end the wait at once.
     */
    private String loginToast(String phone, String secret, boolean byCode) {
        outcome.set(null);
        new LoginPresenter(view).login(phone, secret, byCode);
        AppTestRunner.await(() -> outcome.get() != null);
        // If the login succeeds, this fails the test instead of returning an unrelated toast.
        assertEquals("failed", outcome.get());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachLoginRefusalGivesItsToast() {
        // Three refusals: a wrong password for a registered number, a number with no account, and
        // a wrong code with byCode true. The last toast is the something_is_incorrect format
        // filled with the verification_code string.
        assertEquals(context.getString(com.norratra.fire.R.string.account_and_password_do_no_match),
                loginToast("13800000001", "wrong123", false));
        assertEquals(context.getString(com.norratra.fire.R.string.this_account_does_not_register),
                loginToast("13900000009", "abc12345", false));
        assertEquals(context.getString(com.norratra.fire.R.string.something_is_incorrect,
                        context.getString(com.norratra.fire.R.string.verification_code)),
                loginToast("13800000001", "000000", true));
    }

    @Test
    public void batteryIsReadFromTheStatusText() {
        AppTestRunner.logIn("13800000001", "abc12345");
        AtomicReference<PageDevices> page = new AtomicReference<>();
        // page is set only by onSuccess, which is what the await below waits for.
        IotRepository.getInstance().getDevicePage(UserSessionManager.getUserId(), 0, 20,
                new ApiFactory.ResultCallback<ResponseData<PageDevices>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<PageDevices> data, Map<String, String> headers) {
                        page.set(data.getContent());
                    }

                    @Override
                    public void onError(Throwable error) {
                        throw new AssertionError(error);
                    }
                });
        AppTestRunner.await(() -> page.get() != null);

        // The powers are keyed by mac so that the checks do not depend on the order of devices in
        // the page.
        Map<String, Integer> powers = new HashMap<>();
        for (Device device : page.get().getContent()) {
            powers.put(device.getMac(), device.getPower());
        }
        assertEquals(Integer.valueOf(86), powers.get("869820030000011"));
        assertEquals(Integer.valueOf(100), powers.get("869820030000012"));
    }

    @Test
    public void aNonZeroUserAnswerGivesNoUser() {
        AppTestRunner.logIn("13800000001", "abc12345");
        AtomicReference<ResponseData<UserInfo>> answer = new AtomicReference<>();
        // The answer for U9999 must still come through onSuccess, with code 11001 and null
        // content, rather than through onError.
        IotRepository.getInstance().getUserInfo("U9999",
                new ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<UserInfo> data, Map<String, String> headers) {
                        answer.set(data);
                    }

                    @Override
                    public void onError(Throwable error) {
                        throw new AssertionError(error);
                    }
                });
        AppTestRunner.await(() -> answer.get() != null);

        assertEquals(11001, answer.get().getCode());
        assertNull(answer.get().getContent());
    }
}
