/*
 * Checks that isLoggedIn is true only while the saved expiry lies ahead. It turns false once the
 * expiry passes, once login_expired is changed directly, or after clearLogin.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    @Test
    public void loginStateHoldsUntilItExpiresOrIsAltered() {
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        UserSessionManager.saveLoginState(true, inAnHour);
        assertTrue(UserSessionManager.isLoggedIn());

        UserSessionManager.saveLoginState(true, System.currentTimeMillis() - 1);
        assertFalse(UserSessionManager.isLoggedIn());

        UserSessionManager.saveLoginState(true, inAnHour);
        // The new expiry is still in the future, yet the login must end, so isLoggedIn checks more
        // than whether the expiry is ahead.
        UserSessionManager.getPrefs().putLong("login_expired", inAnHour + 1);
        assertFalse(UserSessionManager.isLoggedIn());

        UserSessionManager.saveLoginState(true, inAnHour);
        UserSessionManager.clearLogin();
        assertFalse(UserSessionManager.isLoggedIn());
    }
}
