package unnamed;

import com.norratra.fire.entity.ApkInfo;

/**
 * APK 更新 View 接口
 * 定义 APK 更新相关的视图操作
 */
public interface ApkView extends BaseView {
    /**
     * 显示更新对话框
     */
    void showUpdateDialog(ApkInfo apkInfo);

    /**
     * 更新下载进度
     * @param progress 当前进度
     * @param total 总进度
     */
    void updateDownloadProgress(int progress, int total);

    /**
     * 显示下载开始
     */
    void showDownloadStart();

    /**
     * 显示下载错误
     */
    void showDownloadError();

    /**
     * 安装 APK
     * @param filePath APK 文件路径
     */
    void installApk(String filePath);

    /**
     * 显示错误提示
     */
    void showError();
}
