/*
 * Checks that a login already expired on the device makes the next repository call fail.
 * getUnreadTotal must report an InvalidMarkException through onError, the
 * token_invalid_suggest_to_re_login toast must show, and exactly one "logoutEvent" string must be
 * posted on the default EventBus.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.R;
import com.norratra.fire.entity.ResponseData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.InvalidMarkException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class SessionExpiryTest {

    public static class Events {
        final List<String> posted = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            posted.add(event);
        }
    }

    /** The server would still take the token: the device's own expiry alone ends the session. */
    @Test
    public void aLoginExpiredOnTheDeviceEndsTheNextCallAsAnInvalidToken() {
        AppTestRunner.logIn("13800000001", "abc12345");
        // An expiry one millisecond in the past keeps the logged-in flag true but puts the expiry
        // behind the clock.
        UserSessionManager.saveLoginState(true, System.currentTimeMillis() - 1);
        Events events = new Events();
        EventBus.getDefault().register(events);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        IotRepository.getInstance().getUnreadTotal(UserSessionManager.getUserId(),
                new ApiFactory.ResultCallback<ResponseData<Integer>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<Integer> data, Map<String, String> headers) {
                        // Any success means the call went out despite the expired login.
                        throw new AssertionError("answered with an expired login");
                    }

                    @Override
                    public void onError(Throwable error) {
                        failure.set(error);
                    }
                });
        AppTestRunner.await(() -> failure.get() != null);
        // Unregistered as soon as the failure arrives, so the check below sees only events posted
        // up to this point.
        EventBus.getDefault().unregister(events);

        assertTrue(failure.get() instanceof InvalidMarkException);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.token_invalid_suggest_to_re_login),
                ShadowToast.getTextOfLatestToast());
        // A single-element list: the logout is posted once, and no other String event goes out.
        assertEquals(Collections.singletonList("logoutEvent"), events.posted);
    }
}
