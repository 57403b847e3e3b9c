/*
 * Installs a default uncaught exception handler that saves each crash's stack trace to a file. It
 * then hands the crash to whichever handler was installed before.
 */
package unnamed;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Runs once the start screen has its permissions: from then on a crash is written to
 * crash/crash_&lt;time&gt;.txt in the external cache (internal cache if there is none) before the
 * default handler ends the app.
 */
public class AppStartup {

    private static boolean started;

    public static synchronized void run() {
        // The flag makes later calls do nothing; without it, a second run would wrap the handler
        // again and write each crash twice.
        if (started) {
            return;
        }
        started = true;
        // Captured before it is replaced; if it was null, the handler only writes the file.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                writeCrash(throwable);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private static void writeCrash(Throwable throwable) {
        Application app = AppBootstrap.getApp();
        // For example, a crash when currentTimeMillis is 12345 goes to crash/crash_12345.txt under
        // this directory.
        File cacheDir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        File dir = new File(cacheDir, "crash");
        dir.mkdirs();
        // If the directory could not be made, opening the writer throws an IOException. That
        // exception is only printed, and the crash still reaches the earlier handler.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")))) {
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
