/*
 * An OkHttp interceptor that attaches the stored bearer token to outgoing requests. It reads the
 * token and the attach_token flag from UserSessionManager's preferences on every call, so a login
 * or logout takes effect on the next request. Requests that already carry Authorization, or that
 * run before a token is stored, pass through untouched.
 */
package unnamed;

import java.io.IOException;
import java.nio.InvalidMarkException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the saved token as "Authorization: Bearer ..." once a login has stored it (attach_token),
 * unless the request sets Authorization itself. An expired login, or a 401 for the saved token,
 * ends the call with InvalidMarkException, which IotRepository treats as an invalid login token.
 */
public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = UserSessionManager.getPrefs().getString("authorization");
        // An empty token is treated like a missing one, since getString gives "" for an absent
        // key.
        if (request.header("Authorization") != null || !UserSessionManager.getPrefs().getBoolean("attach_token")
                || token.isEmpty()) {
            return chain.proceed(request);
        }

        if (!UserSessionManager.isLoggedIn()) {
            // Thrown before the request is sent, so an expired session makes no network call; the
            // exception is unchecked, so it leaves intercept without being an IOException.
            throw new InvalidMarkException();
        }
        Response response = chain.proceed(request.newBuilder().header("Authorization", "Bearer " + token).build());
        if (response.code() == 401) {
            // The 401 body is closed before throwing, since the caller never receives this
            // response and could not close it.
            response.close();
            throw new InvalidMarkException();
        }
        return response;
    }
}
