/*
 * Checks the server for a newer APK, downloads it and hands it over for installation, reporting
 * each step to an ApkView. checkApkVersion asks IotRepository for an ApkInfo and passes it to
 * showUpdateDialog; downloadApk takes such an ApkInfo. downloadApk first looks for a cached APK
 * whose version, package name and signing certificates match, and installs that file at once.
 * Otherwise it deletes old .apk files, probes the download size on an IO thread and starts a
 * FileDownloader task back on the main thread. The task id is kept so onDestroy can pause it, and
 * hasSameSignatures checks both a reused file and a finished download.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.norratra.fire.entity.ApkInfo;
import com.norratra.fire.entity.ResponseData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * APK 更新 Presenter
 *
 * 功能：
 * 1. 检查版本更新
 * 2. 下载 APK
 * 3. 安装 APK
 */
public class ApkUpdatePresenter extends BasePresenter {
    /**
     * Receives every result from this presenter; its Context also picks the cache directory and
     * sets up FileDownloader.
     */
    private final ApkView view;
    /**
     * Id of the last task started by startDownloadTask, which onDestroy pauses; it stays 0 until a
     * download starts.
     */
    private int downloadId;

    public ApkUpdatePresenter(ApkView view) {
        this.view = view;
    }

    /**
     * 检查版本更新
     *
     * @param currentVersion 当前版本
     */
    public void checkApkVersion(String currentVersion) {
        // Content must be a non-null ApkInfo to show the dialog; null content goes through
        // onError(null), so the view gets the same showError as a failed request, and the response
        // code is not checked.
        addSubscription(IotRepository.getInstance()
                .checkApkUpdate(currentVersion, new ApiFactory.ResultCallback<ResponseData<ApkInfo>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<ApkInfo> data, Map<String, String> header) {
                        if (data.getContent() != null && data.getContent() instanceof ApkInfo) {
                            view.showUpdateDialog(data.getContent());
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError();
                    }
                }));
    }

    /**
     * 下载 APK
     *
     * @param apkInfo APK 信息
     */
    public void downloadApk(ApkInfo apkInfo) {
        final Context context = view.getContext();
        // The version is part of the name, so offered version 2.1 targets apkFile2.1.apk, in the
        // external cache dir when it exists and otherwise in the internal files dir.
        final String fileName = "apkFile" + apkInfo.getVersion() + ".apk";
        final File cacheDir = context.getExternalCacheDir();
        String filePath;
        if (cacheDir != null && cacheDir.exists()) {
            filePath = cacheDir + File.separator + fileName;
        } else {
            filePath = context.getFilesDir() + File.separator + fileName;
        }
        boolean found = false;
        // Parses whatever is at that path as an APK; null means no readable package is cached
        // there, so the download branch runs.
        PackageInfo packageInfo = ApkUtils.getApkPackageInfo(context, filePath);
        if (packageInfo != null) {
            // Reuse needs all three: the version name offered, this app's package name, and the
            // same signing set as the installed app.
            if (packageInfo.versionName.equals(apkInfo.getVersion())
                    && packageInfo.packageName.equals(context.getPackageName())
                    && hasSameSignatures(context, filePath)) {
                found = true;
            }
        }

        if (found) {
            // Installs the cached file directly; the view gets no download callbacks on this path.
            ApkInstaller.install(filePath);
        } else {
            File apkPath = new File(filePath);
            File parentDir = apkPath.getParentFile();
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".apk");
                }
            };

            // Deletes every .apk in the target directory, including older versions and a
            // mismatched file at filePath itself, before the new download writes there.
            File[] files = parentDir.listFiles(filter);
            for (File file : files) {
                file.delete();
            }

            // Effectively final copy of the path, needed by the anonymous Consumer below.
            final String finalFilePath = filePath;
            // The size probe runs on an IO thread and the download is started on the main thread
            // once it returns.
            addSubscription(Observable.just("https://www.appvendor.example/iot-user/v1/system/apkDownload?apkType=1")
                    .map(new Function() {
                        @Override
                        public Object apply(Object o) {
                            return getContentLength((String) o);
                        }

                        public Integer getContentLength(String url) {
                            // Stays -1 when the URL is malformed, the connection fails or the
                            // server sends no length; -1 still flows on to startDownloadTask.
                            int length = -1;
                            try {
                                // The connection is opened only to read the Content-Length; the
                                // body is not read and the connection is closed right after.
                                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                                length = conn.getContentLength();
                                conn.disconnect();
                                Logger.log(length);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return length;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) {
                            onContentLength((Integer) o);
                        }

                        public void onContentLength(Integer contentLength) {
                            // The probed length, which may be -1, is handed on; the progress total
                            // is the task's own length then.
                            startDownloadTask("https://www.appvendor.example/iot-user/v1/system/apkDownload?apkType=1", finalFilePath, contentLength);
                        }
                    }));
        }
    }

    /**
     * 开始下载任务
     *
     * @param url           下载 URL
     * @param filePath      保存路径
     * @param contentLength 文件大小
     */
    private void startDownloadTask(String url, final String filePath, final Integer contentLength) {
        // Sets up FileDownloader with the view's Context before every task is created.
        FileDownloader.setup(view.getContext());
        // Builds the task with the save path and listener, starts it and keeps the returned id.
        int downloadId = FileDownloader.getImpl()
                .create(url)
                .setPath(filePath)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                        view.showDownloadStart();
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int currentOffset, int totalLength) {
                        super.progress(task, currentOffset, totalLength);
                        // The progress total is the probed contentLength, or the totalLength
                        // reported by the task when the probe gave none (-1).
                        view.updateDownloadProgress(currentOffset, contentLength > 0 ? contentLength : totalLength);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        Logger.log(" download finish ");
                        // A finished file must carry the running app's signing certificates;
                        // otherwise it is deleted and reported as a download error instead of
                        // being installed.
                        if (hasSameSignatures(view.getContext(), filePath)) {
                            view.installApk(filePath);
                        } else {
                            new File(filePath).delete();
                            view.showDownloadError();
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        e.printStackTrace();
                        view.showDownloadError();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                        // warn also ends in showDownloadError, so the view gets that callback from
                        // a signature mismatch, an error or a warn.
                        view.showDownloadError();
                    }
                })
                .start();
        // Stored only after start() returns, for onDestroy to pause.
        this.downloadId = downloadId;
    }

    /**
     * Compares signing certificates as sets, so order and duplicates do not matter: an archive
     * signed {A} matches an installed {A}, but {A, B} against {A} does not. It returns false when
     * the archive cannot be parsed, has no signatures or another package name, or when this app's
     * package info cannot be read.
     */
    private static boolean hasSameSignatures(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Reads the running app's own signatures as the reference set.
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pauses the last stored task id; if no download was started the id is still 0.
        FileDownloader.getImpl().pause(downloadId);
    }
}
