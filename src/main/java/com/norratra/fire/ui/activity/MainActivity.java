/*
 * Runs the app's main screen: a footer of three tabs (home, messages, mine), each showing one
 * fragment, plus the login, logout, push-alias and upgrade flows around them. initView builds the
 * Nav entries, inflates one footer item per entry, creates the fragments and shows the first one.
 * After that, NavClickListener turns a tapped footer view into its index and asks navList to check
 * it. It then re-renders the previous and current items and swaps the fragment. The index is
 * shared: position 0 is home, 1 is messages and 2 is mine, both in navList and footLayout's
 * children and in the fragments list, so every cast by index relies on the order set in initNavs
 * and addFragments. A successful login (request code 1) refreshes all three fragments and reruns
 * initData. A "logoutEvent" message on EventBus clears the session and stored devices and reopens
 * login.
 */
package com.norratra.fire.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.PermissionUtils;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.Nav;
import com.norratra.fire.entity.NavList;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.fragment.HomeFragment;
import com.norratra.fire.ui.fragment.MessageFragment;
import com.norratra.fire.ui.fragment.MineFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppExitUtils;
import unnamed.DialogUtils;
import unnamed.ProgressView;
import unnamed.SyncPresenter;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

public class MainActivity extends BaseActivity implements ProgressView, HomeFragment.OnInteractionListener
        , MessageFragment.OnMsgReadCountListener, MineFragment.OnInteractionListener {


    /**
     * Holds the footer's Nav entries; check(pos) moves the current position and remembers the
     * previous one as getLastPos, which NavClickListener uses to re-render both items.
     */
    private final NavList navList = new NavList(3);

    /**
     * Filled in addFragments in the fixed order home, message, mine; onLoggedOut, onActivityResult
     * and the upgrade path cast by these indexes.
     */
    private final List<Fragment> fragments = new ArrayList<>(3);

    private LinearLayout footLayout;

    /**
     * Built with this activity as its ProgressView; initView also registers it as the lifecycle
     * listener and starts the profile load.
     */
    private final SyncPresenter syncPresenter = new SyncPresenter(this);

    /**
     * The double-tap window of onBackPressed.
     */
    private long lastBackPressTime = 0;

    /**
     * The time of the last logout event onLogoutEvent acted on.
     */
    private long lastLogoutTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus register call made at the end of initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order matters: initNavs must fill navList and check(0) must mark home before initNavViews
     * binds the items, so the first item draws with its checked icon and colour; fragments must
     * exist before fragments.get(0) is shown.
     */
    @Override
    public void initView() {
        setTopTitle(R.string.home);
        setTopLeftButton(0, false);
        showTopRightButton();

        footLayout = (LinearLayout) findViewById(R.id.foot);
        initNavs();
        navList.check(0);
        initNavViews(footLayout);
        addFragments();
        showFragment(fragments.get(0));

        showGuideDialog();
        setLifecycleListener(syncPresenter);

        // The profile loads only for a logged-in user; initData uses the same check.
        if (UserSessionManager.isLoggedIn()) {
            syncPresenter.loadProfile(UserSessionManager.getUserId());
        }
        // Registered last so onLogoutEvent can only arrive once fragments and footLayout are set
        // up.
        EventBus.getDefault().register(this);
    }

    private void addFragments() {
        fragments.add(HomeFragment.newInstance());
        fragments.add(MessageFragment.newInstance());
        fragments.add(MineFragment.newInstance());
    }

    /**
     * Also called again from onActivityResult after a successful login, so the message count,
     * device types and push alias refresh for the new user.
     */
    @Override
    public void initData() {
        if (UserSessionManager.isLoggedIn()) {
            final String userId = UserSessionManager.getUserId();
            syncPresenter.loadMessageCount(userId);
            syncPresenter.syncDeviceTypes();
        }
        // Runs even when logged out; bindJPushAlias itself skips a null or empty user id.
        bindJPushAlias();
    }

    /**
     * Shows the home guide once, then the message guide on the first tap; each guide is marked
     * read by adding its fragment class name to the READ_GUIDES string set. Example: on first
     * launch the set is empty, so the home guide shows and the set becomes {HomeFragment}; tapping
     * guideRead swaps in the message guide and adds MessageFragment; the next tap finds it and
     * dismisses.
     */
    private void showGuideDialog() {
        Set<String> savedGuides = UserSessionManager.getPrefs().getStringSet(Constants.SharedPreference.READ_GUIDES);
        String className = HomeFragment.class.getName();
        if (savedGuides.contains(className)) {
            return;
        }
        // an empty stored set is replaced by a fresh one before adding to it
        if (savedGuides.isEmpty()) {
            savedGuides = new HashSet<>(1);
        }
        final View contentView = getLayoutInflater().inflate(R.layout.fragment_home_guide
                , (ViewGroup) findViewById(android.R.id.content), false);

        // show() comes before setContentView so the AlertDialog has created its own layout before
        // the guide view replaces it.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.TranslucentFullDial).create();
        dialog.show();
        dialog.setContentView(contentView);

        // Recorded as read as soon as it is shown, so the home guide does not return even if the
        // user leaves without tapping.
        savedGuides.add(className);
        UserSessionManager.getPrefs().putStringSet(Constants.SharedPreference.READ_GUIDES, savedGuides);

        final Set<String> readGuides = savedGuides;
        contentView.findViewById(R.id.guideRead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageName = MessageFragment.class.getName();
                if (!readGuides.contains(messageName)) {
                    View msgView = getLayoutInflater().inflate(R.layout.fragment_message_guide
                            , (ViewGroup) findViewById(android.R.id.content), false);
                    // Reuses this same listener, so the second tap sees MessageFragment already in
                    // readGuides and takes the dismiss branch.
                    msgView.findViewById(R.id.guideRead).setOnClickListener(this);
                    dialog.setContentView(msgView);
                    readGuides.add(messageName);
                    UserSessionManager.getPrefs().putStringSet(Constants.SharedPreference.READ_GUIDES, readGuides);
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Stretches the translucent dialog to the full window so the guide covers the whole
        // screen.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                    , WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Registers the user id as the push alias only when it is non-empty and differs from the
     * stored alias, so repeated initData calls do not send it again. The alias's hashCode() is the
     * sequence number, and onLoggedOut deletes with the stored alias's hashCode().
     */
    private void bindJPushAlias() {
        String alias = UserSessionManager.getUserId();

        String jPushAlias = UserSessionManager.getPrefs().getString(Constants.SharedPreference.JPUSH_ALIAS);

        // Example: stored alias "42" and current id "42" skip the call; a new id "57" is
        // registered and then stored.
        if (alias != null && !alias.isEmpty() && !alias.equals(jPushAlias)) {
            JPushInterface.setAlias(this, alias.hashCode(), alias);
            UserSessionManager.getPrefs().putString(Constants.SharedPreference.JPUSH_ALIAS, alias);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Insertion order fixes the tab positions 0 home, 1 message, 2 mine; every tab uses the same
     * grey unchecked and blue checked text colour.
     */
    private void initNavs() {
        navList.addNav(new Nav(R.string.home, R.mipmap.ic_nav_home_uncheck
                , R.mipmap.ic_nav_home_checked, R.color.gray_565656, R.color.blue_4897F4));
        navList.addNav(new Nav(R.string.message, R.mipmap.ic_nav_msg_uncheck
                , R.mipmap.ic_nav_msg_checked, R.color.gray_565656, R.color.blue_4897F4));
        navList.addNav(new Nav(R.string.mine, R.mipmap.ic_nav_mine_uncheck
                , R.mipmap.ic_nav_mine_checked, R.color.gray_565656, R.color.blue_4897F4));
    }

    /**
     * Width 0 with weight 1 gives each of the three items an equal share of the footer; one shared
     * listener tells items apart by view identity.
     */
    private void initNavViews(ViewGroup footLayout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        NavClickListener clickListener = new NavClickListener();
        Iterator<Nav> iterator = navList.getNavList().iterator();
        while (iterator.hasNext()) {
            View item = getLayoutInflater().inflate(R.layout.item_nav, footLayout, false);
            NavItemHolder itemHolder = new NavItemHolder(item);
            itemHolder.bind(iterator.next());
            footLayout.addView(item, layoutParams);
            item.setOnClickListener(clickListener);
        }
    }

    /**
     * A throwaway view lookup that is rebuilt wherever an item must be redrawn; bind reads checked
     * state and unread count from the Nav, so it can be called repeatedly on the same view.
     */
    class NavItemHolder {

        final TextView titleView;

        final ImageView badgeView;

        NavItemHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.nav);
            badgeView = (ImageView) itemView.findViewById(R.id.badge);
        }

        void bind(Nav nav) {
            titleView.setText(nav.getTitleRes());
            int iconRes = nav.isChecked() ? nav.getCheckedIconRes() : nav.getIconRes();
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            int textColorRes = nav.isChecked() ? nav.getCheckedTextColorRes() : nav.getTextColorRes();
            titleView.setTextColor(ContextCompat.getColor(MainActivity.this, textColorRes));
            // INVISIBLE rather than GONE keeps the item's layout unchanged when the badge toggles.
            badgeView.setVisibility(nav.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Adding a device needs a logged-in user; a user who logged in by WeChat with no mobile number
     * stored is sent to bind a phone first.
     */
    @Override
    public void onTopRightClick() {
        super.onTopRightClick();
        if (UserSessionManager.isLoggedIn()) {
            int loginWay = UserSessionManager.getPrefs().getInt(Constants.SharedPreference.LOGIN_WAY);
            UserInfo userInfo = UserSessionManager.getUserInfo();
            if (loginWay == Constants.SharedPreference.LOGIN_BY_WECHAT && (userInfo.getMobileCode() == null || userInfo.getMobileCode().isEmpty())) {
                showBindMobileDialog();
            } else {
                startActivity(new Intent(MainActivity.this, AddDeviceActivity.class));
            }
        } else {
            onFeedbackLoginRequired();
        }
    }

    private void showBindMobileDialog() {
        AlertDialog dialog = DialogUtils.showConfirmDialog(this
                , getString(R.string.need_to_bind_mobile_phone_number_to_add_device), null, null
                , new DialogUtils.ConfirmDialogListener() {

                    @Override
                    public boolean onConfirm() {
                        Intent intent = new Intent(MainActivity.this, ModifyProfileActivity.class);
                        intent.putExtra("title", "");
                        // Action 2 makes ModifyProfileActivity run its bind-mobile flow: a
                        // verification form, then a password step, then bindMobile.
                        intent.putExtra("action", 2);
                        intent.putExtra("modify_telephone_number", "");
                        startActivity(intent);
                        return true;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onLoginRequired() {
        onFeedbackLoginRequired();
    }

    /**
     * Bottom-aligned confirm; choosing login leads to onProfileLoginRequired, and cancel does
     * nothing.
     */
    @Override
    public void onFeedbackLoginRequired() {
        AlertDialog dialog = DialogUtils.showConfirmDialog(this
                , getString(R.string.need_login_to_continue_login_now), getString(R.string.login)
                , getString(android.R.string.cancel), new DialogUtils.ConfirmDialogListener() {

                    @Override
                    public boolean onConfirm() {
                        onProfileLoginRequired();
                        return true;
                    }

                    @Override
                    public void onCancel() { }
                });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onProfileLoginRequired() {
        // Request code 1 is matched in onActivityResult to refresh the fragments after a
        // successful login.
        startActivityForResult(new Intent(this, LoginActivity.class)
                , 1);
    }

    /**
     * Resets the message badge, alarm sound and read state, then deletes the push alias with the
     * stored alias's hashCode, the same sequence number bindJPushAlias used when setting it.
     */
    @Override
    public void onLoggedOut() {
        onUnreadCountChanged(0);
        HomeFragment homeFragment = (HomeFragment) fragments.get(0);
        homeFragment.stopAlarmSound();
        MessageFragment messageFragment = (MessageFragment) fragments.get(1);
        messageFragment.markAllRead();
        String jPushAlias = UserSessionManager.getPrefs().getString(Constants.SharedPreference.JPUSH_ALIAS);
        JPushInterface.deleteAlias(this, jPushAlias.hashCode());
        UserSessionManager.getPrefs().remove(Constants.SharedPreference.JPUSH_ALIAS);

    }

    /**
     * Acts only on the string "logoutEvent". Example: events at uptime 10000 and 11500 differ by
     * 1500 ms, below 3000, so the second is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(String event) {
        if (event.equals("logoutEvent")) {
            long current = SystemClock.uptimeMillis();
            // ignore repeated logout events within three seconds
            if ((current - lastLogoutTime) < 3000) {
                return;
            }
            lastLogoutTime = SystemClock.uptimeMillis();
            // Login is cleared and stored devices removed before MineFragment.updateUserInfo, so
            // the mine tab redraws in the logged-out state.
            UserSessionManager.clearLogin();
            App.getApp(this).getBox(Device.class).removeAll();
            MineFragment mineFragment = (MineFragment) fragments.get(2);
            mineFragment.updateUserInfo();
            onLoggedOut();
            onProfileLoginRequired();
        }
    }

    @Override
    public void onCheckUpgrade() {
        checkInstallPermission();
    }

    /**
     * On Android O and later, without the install-packages grant, it requests it; both the
     * rationale and a denial show the settings dialog. In every other case it goes straight to
     * MineFragment.onUpgradeClick.
     */
    private void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !PermissionUtils.isGranted(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES})) {
            PermissionUtils.permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            showInstallRationaleDialog();
                        }
                    })
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            MineFragment mineFragment = (MineFragment) fragments.get(2);
                            mineFragment.onUpgradeClick();
                        }

                        @Override
                        public void onDenied() {
                            showInstallRationaleDialog();
                        }
                    })
                    .request();
        } else {
            MineFragment mineFragment = (MineFragment) fragments.get(2);
            mineFragment.onUpgradeClick();
        }

    }

    private void showInstallRationaleDialog() {
        new AlertDialog.Builder(this)
                .setMessage(App.getStringWithIds(this, R.string.installRationale, R.string.app_name))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 999 brings the user back through onActivityResult, which
                        // reruns the whole permission check.
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + getPackageName())), 999);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login succeeded: each tab reloads its data for the new user, then initData refreshes
        // counts and the push alias.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            HomeFragment homeFragment = (HomeFragment) fragments.get(0);
            homeFragment.loadFirstPage();
            MessageFragment messageFragment = (MessageFragment) fragments.get(1);
            messageFragment.invalidateData();
            MineFragment mineFragment = (MineFragment) fragments.get(2);
            mineFragment.updateUserInfo();
            initData();
        } else if (requestCode == 999) {
            onCheckUpgrade();
        }
    }

    @Override
    public void onDevicesLoaded() {
        MineFragment mineFragment = (MineFragment) fragments.get(2);
        mineFragment.updateDeviceCount();
    }

    /**
     * The badge is a flag, not a number: any positive count becomes 1 (5 becomes 1) and zero hides
     * it. Footer child 1 is the message item.
     */
    @Override
    public void onUnreadCountChanged(int unreadCount) {
        navList.getNavList().get(1).setUnreadCount((byte) (unreadCount > 0 ? 1 : 0));
        new NavItemHolder(footLayout.getChildAt(1)).bind(navList.getNavList().get(1));
    }

    private void switchFragment(int position) {
        showFragment(fragments.get(position));
    }

    /**
     * Two presses within 900 ms exit. Example: presses at 5000 and 5600 differ by 600 and exit;
     * presses at 5000 and 6000 differ by 1000, so the app only toasts again and restarts the
     * window.
     */
    @Override
    public void onBackPressed() {
        if (SystemClock.uptimeMillis() - lastBackPressTime > 900) {
            lastBackPressTime = SystemClock.uptimeMillis();
            ToastUtil.showToast(R.string.tap_on_more_time_to_quit);
        } else {
            AppExitUtils.exit();
        }
    }


    /**
     * Finds the tapped item's index among footer children. When navList.check rejects it, the
     * click is dropped with no redraw or fragment switch; otherwise the previous and new items are
     * redrawn and the title and fragment change.
     */
    class NavClickListener implements View.OnClickListener {

        private NavClickListener() {}

        @Override
        public void onClick(View view) {
            // Rapid repeated taps are ignored before any state changes.
            if (App.isFastClick()) {
                return;
            }
            for (int j = 0, count = footLayout.getChildCount(); j < count; j++) {
                if (view != footLayout.getChildAt(j)) {
                    continue;
                }
                if (!navList.check(j)) {
                    return;
                }
                break;
            }
            // The previously checked item is redrawn in its unchecked look; the null check covers
            // a position with no matching child.
            View lastView = footLayout.getChildAt(navList.getLastPos());
            if (lastView != null) {
                Nav nav = navList.getNavList().get(navList.getLastPos());
                NavItemHolder itemHolder = new NavItemHolder(lastView);
                itemHolder.bind(nav);
            }
            Nav nav = navList.getNavList().get(navList.getCurPos());
            NavItemHolder itemHolder = new NavItemHolder(view);
            itemHolder.bind(nav);
            setTopTitle(nav.getTitleRes());
            // The top-right add-device button is shown only on the home tab, position 0.
            setTopRightButton(0, navList.getCurPos() == 0);
            switchFragment(navList.getCurPos());
        }
    }


}
