/*
 * Handles package tasks for the running app: opening the installer on a downloaded apk and reading
 * the version name and label. All of them go through the application from AppBootstrap.
 */
package unnamed;

import android.app.Application;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class ApkInstaller {

    /**
     * Opens the system installer for the apk; AndPermission asks for the install permission
     * where needed and shares the file through its FileProvider.
     */
    public static void install(String filePath) {
        AndPermission.with(AppBootstrap.getApp()).install().file(new File(filePath)).start();
    }

    /**
     * The app's versionName, or "" if it cannot be read.
     */
    public static String getVersionName() {
        Application app = AppBootstrap.getApp();
        try {
            // Flags 0 asks for no extra package details; only the version name is read.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Identical to getVersionName, and shares its failure result.
     */
    public static String getCurrentVersion() {
        return getVersionName();
    }

    public static String getAppName() {
        Application app = AppBootstrap.getApp();
        // loadLabel gives the label shown in the launcher and falls back to the package name when
        // there is none.
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }
}
