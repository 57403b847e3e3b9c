package com.norratra.fire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.norratra.fire.base.App;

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
        super(testClass);
        StubServer.start();
    }

    /** Each test starts from the server's seed state. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        StubServer.reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Logs in through the app's own LoginPresenter (password login), as the login screen does. */
    public static void logIn(String phone, String password) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        Context context = RuntimeEnvironment.getApplication();
        new LoginPresenter(new ActionView() {
            @Override
            public void showLoading() {
                done.set(true);
            }

            @Override
            public void hideLoading() {
                done.set(false);
            }

            @Override
            public Context getContext() {
                return context;
            }
        }).login(phone, password, false);
        await(() -> done.get() != null);
        if (!done.get()) {
            throw new AssertionError("login refused for " + phone);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }

    /**
     * A user's tap. The app drops taps within 400 ms of the last one it took, by the uptime clock,
     * which starts again in each test while the app's record of the last tap would stay.
     */
    public static void tap(View view) {
        try {
            Field last = App.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
