/*
 * Shows the "me" tab: the signed-in user's avatar and name, a count of bound devices, and a
 * three-item menu with feedback, about, and check-for-update entries. Login, logout, and upgrade
 * requests go to the host activity through OnInteractionListener. As ApkView, the fragment
 * receives the results of ApkUpdatePresenter's version check and download. It turns them into a
 * menu badge, a dialog or toast, a progress notification, and finally an install. The flags
 * upgradeChecked and downloading decide how each result is handled.
 */
package com.norratra.fire.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.ApkInfo;
import com.norratra.fire.entity.MenuItem;
import com.norratra.fire.entity.PageInfo;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.activity.AboutActivity;
import com.norratra.fire.ui.activity.FeedbackActivity;
import com.norratra.fire.ui.activity.ProfileActivity;
import com.norratra.fire.ui.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ApkInstaller;
import unnamed.ApkUpdatePresenter;
import unnamed.ApkView;
import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.RecyclerViewDividerUtils;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

/**
 * <pre>
 *  "我" 界面逻辑具体实现
 * </pre>
 */
public class MineFragment extends BaseFragment implements ApkView, BaseQuickAdapter.OnItemClickListener {

    /**
     * Used for every notify and cancel of the download-progress notification.
     */
    private static final int NOTIFICATION_ID = 200;
    // UI
    private ConstraintLayout userInfoBox;
    private ImageView avatar;
    private TextView loginName;
    private TextView deviceCount;
    private RecyclerView menuRecyclerView;
    // Presenter
    private final ApkUpdatePresenter presenter = new ApkUpdatePresenter(this);
    // 数据
    private final List<MenuItem> menuItems = new ArrayList<>(3);
    private MenuAdapter menuAdapter;
    /**
     * Last whole percent sent to the notification. Updates that round to the same percent are
     * dropped.
     */
    private int downloadProgress;
    // 标识
    private boolean hidden;
    /**
     * Starts true and is set true again in onStop. The next visible onStart or unhide then reloads
     * the device count once.
     */
    private boolean needsDeviceCountRefresh = true;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Calls through it assume the fragment
     * is attached.
     */
    private OnInteractionListener interactionListener;
    /**
     * Built lazily on the first progress update and reused for every later update.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * False until the first upgrade result arrives or the user asks for a check. A result while it
     * is false, from the check in initData, only marks the menu badge. Results of user checks show
     * a dialog or toast.
     */
    private boolean upgradeChecked;
    /**
     * True from showDownloadStart until installApk or showDownloadError. While it is set,
     * onUpgradeClick only shows a toast.
     */
    private boolean downloading;

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time, not at the first
        // click.
        if (context instanceof OnInteractionListener) {
            interactionListener = (OnInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadDataIfVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Remembered so that onStart, which runs before any hide or show, skips the refresh for a
        // hidden tab.
        this.hidden = hidden;
        loadDataIfVisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping marks the count stale, so returning to the app shows bound devices that may
        // have changed meanwhile.
        needsDeviceCountRefresh = true;
    }

    @Override
    public void initView() {
        userInfoBox = rootView.findViewById(R.id.userInfoBox);
        avatar = rootView.findViewById(R.id.avatar);
        loginName = rootView.findViewById(R.id.loginName);
        deviceCount = rootView.findViewById(R.id.deviceCount);
        menuRecyclerView = rootView.findViewById(R.id.menuRcv);

        // The click on this box is handled in onOtherClick, which compares the view with
        // userInfoBox.
        userInfoBox.setOnClickListener(this);

        menuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider helper needs a context, so it is skipped when the fragment has none.
        if (getContext() != null) {
            RecyclerViewDividerUtils.addDefaultDivider(getContext(),
                    menuRecyclerView, R.color.gray_C7C7C7);
        }

        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {
        updateUserInfo();

        // The menu and adapter must exist before the version check starts, because the first
        // result writes the badge through menuItems.get(2) and menuAdapter.
        initMenuItems();
        menuAdapter = new MenuAdapter(menuItems);
        menuRecyclerView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(this);

        // Logged-out users get no background check, so the badge stays off.
        if (UserSessionManager.isLoggedIn()) {
            // 获取最新的 apk 信息
            presenter.checkApkVersion(ApkInstaller.getCurrentVersion());
        }
    }

    /**
     * Clears the flag before updating, so repeated onStart and onHiddenChanged calls refresh the
     * count at most once per stop.
     */
    private void loadDataIfVisible() {
        if (!hidden) {
            if (needsDeviceCountRefresh) {
                needsDeviceCountRefresh = false;
                updateDeviceCount();
            }
        }
    }

    public void updateDeviceCount() {
        // getString and the views need an attached fragment, so calls from outside are ignored
        // when detached.
        if (!isAdded()) {
            return;
        }
        Logger.log("************ initDeviceCount ***************");
        if (UserSessionManager.isLoggedIn()) {
            PageInfo pageInfo = UserSessionManager.getPageInfo();
            // A logged-in user without page info shows the same "no bound device" text as a
            // logged-out user.
            if (pageInfo == null) {
                deviceCount.setText(R.string.no_binding_device);
            } else {
                // The total element count from the page info fills the format string, for example
                // 3 gives the text for three bound devices.
                deviceCount.setText(getString(R.string.bind_how_many_device, pageInfo.getTotalElements()));
            }
        } else {
            deviceCount.setText(R.string.no_binding_device);
        }
    }

    public void updateUserInfo() {
        if (!isAdded()) {
            return;
        }
        if (UserSessionManager.isLoggedIn()) {
            UserInfo userInfo = UserSessionManager.getUserInfoWithImage();
            String base64String = userInfo.getImageUrl();
            // An empty image string leaves the current avatar in place. Only the name is refreshed
            // then.
            if (!base64String.isEmpty()) {
                // The avatar arrives as Base64 text without line breaks and is decoded into bytes,
                // then into a bitmap, then into a rounded copy.
                final byte[] imageBytes = Base64.decode(base64String, Base64.NO_WRAP);
                Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                Bitmap rounded = BitmapUtils.getRoundedBitmap(bm);

                avatar.setImageBitmap(rounded);
                bm.recycle();
            }
            loginName.setText(userInfo.getNickName());
        } else {
            // 设置默认图标
            avatar.setImageResource(R.mipmap.img_logout_avatar);
            // 设置显示...先登录吧
            loginName.setText(R.string.click_to_login);
        }
    }

    /**
     * The order matters: index 2 must be the check-upgrade entry, because showUpdateDialog badges
     * position 2.
     */
    private void initMenuItems() {
        // 添加反馈、关于我们及检查更新菜单项
        menuItems.add(new MenuItem(R.mipmap.ic_feedback, getString(R.string.feedback), null));
        menuItems.add(new MenuItem(R.mipmap.ic_about, getString(R.string.about_us), null));
        menuItems.add(new MenuItem(R.mipmap.ic_upgrade, getString(R.string.check_upgrade), null));
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        // 用户信息或登录
        if (v == userInfoBox) {
            if (UserSessionManager.isLoggedIn()) {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                // Request code 1 is the one onActivityResult checks for the profile screen.
                startActivityForResult(intent, 1);
            } else {
                interactionListener.onProfileLoginRequired();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 用户信息
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 注销都要回去
            updateUserInfo();
            if (!UserSessionManager.isLoggedIn()) {
                interactionListener.onLoggedOut();
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Repeated taps in quick succession are ignored.
        if (App.isFastClick()) {
            return;
        }
        // The entry is chosen by comparing its title with the localized strings, so titles and the
        // strings in initMenuItems must stay the same.
        String menuText = menuItems.get(position).getTitle();
        // 反馈、关于我们及检查更新
        if (menuText.equals(getString(R.string.feedback))) {
            if (UserSessionManager.isLoggedIn()) {
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                intent.putExtra("title", menuText);
                startActivity(intent);
            } else {
                interactionListener.onFeedbackLoginRequired();
            }
        } else if (menuText.equals(getString(R.string.about_us))) {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            intent.putExtra("title", menuText);
            startActivity(intent);
        } else if (menuText.equals(getString(R.string.check_upgrade))) {
            // The upgrade entry does not check directly. It asks the host, which can then call
            // onUpgradeClick.
            interactionListener.onCheckUpgrade();
        }
    }

    /**
     * Entry point for a user-requested check. Setting upgradeChecked first makes the coming result
     * show a dialog or a toast instead of just a badge.
     */
    public void onUpgradeClick() {
        // 若未登录，检查更新暂不可用
        if (!UserSessionManager.isLoggedIn()) {
            ToastUtil.showLong(R.string.need_login_to_continue);
        } else if (downloading) {
            ToastUtil.show(R.string.apk_is_dowloading);
        } else {
            upgradeChecked = true;
            presenter.checkApkVersion(ApkInstaller.getCurrentVersion());
        }
    }

    /**
     * Shows the release notes with an upgrade button. The dialog cannot be cancelled by back or by
     * an outside tap, so only the close or upgrade button dismisses it.
     */
    private void showUpgradeDialog(final ApkInfo apkInfo) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        ViewGroup rootView = null;
        Activity activity = getActivity();
        if (activity != null) {
            rootView = activity.findViewById(android.R.id.content);
        }
        // The activity content view is passed only as the parent for layout parameters. The view
        // is not attached there, because the dialog takes it.
        View root = getLayoutInflater().inflate(R.layout.dial_upgrade_info, rootView, false);
        TextView whatNews = root.findViewById(R.id.whatNews);
        Button upgrade = root.findViewById(R.id.upgrade);
        ImageView close = root.findViewById(R.id.close);

        String language = App.getLocale().getLanguage();
        // Chinese notes are shown when the app locale's language equals Locale.CHINA's language
        // ("zh"). All other languages get the English notes.
        String whatsNewText = language.equals(Locale.CHINA.getLanguage()) ?
                apkInfo.getWhatsNewCn() : apkInfo.getWhatsNewEn();
        whatNews.setText(whatsNewText);

        AlertDialog dialog = new AlertDialog.Builder(context, R.style.NoFrameDial).setCancelable(false)
                .setView(root)
                .create();
        dialog.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The download starts after the dialog is gone. Progress then arrives through
                // showDownloadStart and updateDownloadProgress.
                presenter.downloadApk(apkInfo);
            }
        });
    }

    @Override
    public void showUpdateDialog(ApkInfo apkInfo) {
        // On the first result from initData, a newer version only lights the badge on item 2.
        // Later results open the dialog.
        if (!upgradeChecked) {
            // 有最新版本
            upgradeChecked = true;
            menuItems.get(2).setShowBadge(true);
            menuAdapter.notifyItemChanged(2);
        } else {
            showUpgradeDialog(apkInfo);
        }
    }

    @Override
    public void showError() {
        // The presenter's error result counts as "already up to date". It is silent for the
        // background check and shown as a toast after a user check.
        if (!upgradeChecked) {
            // 本地为最新版本
            upgradeChecked = true;
        } else {
            ToastUtil.show(R.string.it_is_latest_version);
        }
    }

    @Override
    public void showDownloadStart() {
        downloading = true;
    }

    @Override
    public void updateDownloadProgress(int progress, int total) {
        // Whole percent. For example, 512 of 2048 gives 25. total must be nonzero. The product is
        // a long, so files over 21 MB do not overflow.
        int newProgress = (int) (progress * 100L / total);
        // Only changes are posted. For example, 512 and 520 of 2048 both give 25, so the second
        // update posts nothing.
        if (newProgress != downloadProgress) {
            downloadProgress = newProgress;
            updateProgressNotification(downloadProgress);
        }
    }

    @Override
    public void installApk(String filePath) {
        // The progress notification is removed before the installer starts, so it does not stay
        // ongoing.
        downloading = false;
        if (getNotificationManager() != null) {
            getNotificationManager().cancel(NOTIFICATION_ID);
        }

        // 执行安装
        ApkInstaller.install(filePath);
    }

    @Override
    public void showDownloadError() {
        // A failed download clears the flag so the user can check again, and it removes the
        // ongoing notification.
        downloading = false;
        ToastUtil.showLong(R.string.update_fail);
        if (getNotificationManager() != null) {
            getNotificationManager().cancel(NOTIFICATION_ID);
        }
    }

    // --------------- 升级通知 ---------------

    private NotificationManager getNotificationManager() {
        // Created once. The channel is registered on the same call, before the first notification
        // uses it.
        if (notificationManager == null && getContext() != null) {
            NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Must match the channel id given to the builder in getNotificationBuilder.
            String channelId = "upgradeAppChnId";
            createNotificationChannel(manager, channelId, getString(R.string.app_name));
            if (manager != null) {
                notificationManager = manager;
            }
        }
        return notificationManager;
    }

    /**
     * 创建通知通道
     *
     * @param mNotificationManager NM
     * @param channelId            频道 id
     * @param channelName          频道名称
     */
    private void createNotificationChannel(NotificationManager mNotificationManager,
                                           String channelId, String channelName) {
        // Channels exist only on Android 8.0 and later. Older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        // The builder is created only once a manager exists. So updateProgressNotification can
        // rely on a non-null manager whenever the builder is non-null, and the permission toast
        // shows only when the builder is first made.
        if (notificationBuilder == null && getContext() != null && getNotificationManager() != null) {
            // 没有通知权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // When notifications are disabled, the user is only told that enabling them would
                // show download progress. The download continues either way.
                if (!getNotificationManager().areNotificationsEnabled()) {
                    // 1) 可提示
                    // 2) 而不显示通知
                    // 这里只提示
                    ToastUtil.showLong(getString(R.string.grant_apps_notification_permission_can_know_the_download_progress,
                            ApkInstaller.getAppName()));
                }
            }

            String notificationTitle = getString(R.string.app_name) + getString(R.string.updating);

            // Ongoing, silent, and without vibration, with a 0 to 100 bar that
            // updateProgressNotification fills with the percent.
            notificationBuilder = new NotificationCompat.Builder(getContext(), "upgradeAppChnId")
                    .setOngoing(true)
                    .setSound(null)
                    .setVibrate(new long[]{0L})
                    .setDefaults(256)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(getString(R.string.beginning_to_download_apk))
                    .setContentTitle(notificationTitle)
                    .setProgress(100, 0, false);
        }
        return notificationBuilder;
    }

    private void updateProgressNotification(int progress) {
        // The builder is null when the fragment has no context, and then the update is skipped.
        if (getNotificationBuilder() == null) {
            return;
        }
        // 更新下载进度
        getNotificationBuilder().setProgress(100, progress, false);
        // The same id is used here as in the cancel calls, so each update replaces the one
        // notification.
        getNotificationManager().notify(NOTIFICATION_ID, getNotificationBuilder().build());
    }

    // --------------- 升级通知 ---------------

    public interface OnInteractionListener {
        void onProfileLoginRequired();

        void onFeedbackLoginRequired();

        void onLoggedOut();

        void onCheckUpgrade();
    }

}
