/*
 * A Robolectric runner that keeps StubServer shared across tests and gives each test a fresh
 * start. The constructor starts the server, createClassLoaderConfig keeps its classes out of the
 * sandbox, and beforeTest resets the server's data and the app's static fields before each test.
 * The static helpers (logIn, tap, gpsFix, await) let tests act as a user and wait for background
 * answers by running the main looper.
 */
package com.norratra.fire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import unnamed.ActionView;
import unnamed.LoginPresenter;

/**
 * Runs the app under Robolectric with the stand-in server in this JVM. The server's classes stay
 * outside Robolectric's sandboxes, so every test talks to the one server and its state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        // The runner is created once per test class, so the server is started before any test of
        // the class runs.
        super(testClass);
        StubServer.start();
    }

    /**
     * Each test starts from the server's seed state, in a fresh app process: the app's static state
     * that a sandbox would keep from the test before (the event bus with the screens registered on
     * it, the local broadcasts with the screens' receivers, the code countdown, the time of the last
     * tap) is set back.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Server data goes back to seed first, so no test sees accounts or devices another test
        // changed.
        StubServer.reset();
        // The sandbox's own copies of these classes are set, since a class loaded inside the
        // sandbox is separate from one of the same name loaded by the runner.
        setStatic(sandbox, "org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        setStatic(sandbox, "android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        // 60 and null put the countdown back to its idle state, so a test that asks for a code is
        // not stopped by a countdown left running by the test before.
        setStatic(sandbox, "unnamed.VerificationCodeTimer", "remainingSeconds", 60);
        setStatic(sandbox, "unnamed.VerificationCodeTimer", "countDownTimer", null);
        // 0 puts the last tap at the start of time, so the first tap of a test is never dropped as
        // too fast.
        setStatic(sandbox, "com.norratra.fire.base.App", "lastClickTime", 0L);
        setStatic(sandbox, "com.loc.g", "j", null); // the location SDK's last GPS fix, handed to maps for 5 s
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void setStatic(Sandbox sandbox, String className, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class; a renamed field makes
        // beforeTest throw NoSuchFieldException, which fails the test.
        Field f = sandbox.getRobolectricClassLoader().loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Logs in through the app's own LoginPresenter (password login), as the login screen does. */
    public static void logIn(String phone, String password) {
        // Null means no answer yet; the callbacks set true or false.
        AtomicReference<Boolean> done = new AtomicReference<>();
        Context context = RuntimeEnvironment.getApplication();
        new LoginPresenter(new ActionView() {
            @Override
            public void onLoginSuccess() {
                done.set(true);
            }

            @Override
            public void onLoginFailed() {
                done.set(false);
            }

            @Override
            public Context getContext() {
                return context;
            }
        }).login(phone, password, false);
        await(() -> done.get() != null);
        // A refusal fails the calling test at once; no answer at all fails inside await after 10
        // s.
        if (!done.get()) {
            throw new AssertionError("login refused for " + phone);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without this each sandbox would load its own StubServer class with its own static state,
        // and the app would talk to a server other than the one started and reset here.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }

    /** A user's tap, at least 400 ms after the one before: the app drops faster taps. */
    public static void tap(View view) {
        // The paused main looper's clock moves 500 ms per tap, so two taps in a row are 1000 ms
        // apart on the app's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        // Runs what the click posted, so the next step sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A GPS device's fix (WGS-84), given once the app's map has asked Android for one. AMap's
     * location SDK waits for GPS only while the clock is under 2.8 s: each tap advances it 0.5 s.
     */
    public static void gpsFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Waits until the app has registered for GPS updates, since a fix simulated before that
        // reaches no listener.
        await(() -> !shadowOf(manager).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A 5 m accuracy and the current time make the fix look fresh and precise.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock limit, because the replies come from real threads and do not follow the
        // looper's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper runs before each check, so callbacks already posted are delivered before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // A short sleep gives the background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
