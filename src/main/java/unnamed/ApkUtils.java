/*
 * Reads package metadata, including declared activities, from an APK file on disk without
 * installing it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class ApkUtils {

    public static PackageInfo getApkPackageInfo(Context context, String apkPath) {
        PackageInfo packageInfo = null;

        File apkFile = new File(apkPath);
        // A path with no file returns null without asking the PackageManager; an existing file is
        // handed to getPackageArchiveInfo.
        if (apkFile.exists()) {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        }

        return packageInfo;
    }
}
