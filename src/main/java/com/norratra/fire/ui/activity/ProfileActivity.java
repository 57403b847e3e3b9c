/*
 * Shows the signed-in user's profile as a list of setting rows and sends a tap on each row to its
 * own edit flow. The flows are picking and uploading an avatar, a nickname input dialog, phone or
 * password editing in ModifyProfileActivity, and binding or unbinding WeChat. loadSettingItems
 * rebuilds the rows from the session's UserInfo and SettingAdapter draws them. Edits go through
 * AvatarPresenter, which answers through the ProfileView callbacks further down. pendingPosition
 * is the shared lock: the nickname and WeChat flows set it to their row index, every other tap is
 * ignored while it is not -1, and each success, failure or cancel path sets it back. Any saved
 * change sets RESULT_OK so the caller can refresh.
 */
package com.norratra.fire.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.SettingItem;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.entity.WxUserInfo;
import com.norratra.fire.ui.adapter.SettingAdapter;
import com.norratra.fire.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarPresenter;
import unnamed.DialogUtils;
import unnamed.ImageUrlBuilder;
import unnamed.PathEncoder;
import unnamed.ProfileView;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

/**
 * 个人中心
 */
public class ProfileActivity extends BaseActivity implements ProfileView, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {

    private RecyclerView menuRecyclerView;
    private Button logoutButton;

    private SettingAdapter settingAdapter;
    /**
     * Backing list handed to SettingAdapter. loadSettingItems clears and refills it in place, so
     * the adapter keeps the same list reference and only needs a notify call.
     */
    private final List<SettingItem> settingItems = new ArrayList<>();
    /**
     * Snapshot taken from the session in loadSettingItems. The nickname and WeChat callbacks
     * change it and write it back with UserSessionManager.saveUserInfoData.
     */
    private UserInfo userInfo;
    /**
     * Raw data string from the last successful WeChat authorization broadcast. onWechatBound reads
     * the openid from it, and onCodeError sends it again to confirmBindWechat.
     */
    private String wechatData;

    /**
     * Built with this view and attached to the lifecycle in initView. Its results come back
     * through the ProfileView methods of this class.
     */
    private final AvatarPresenter profilePresenter = new AvatarPresenter(this);

    // 需要更新的项，-1 表示没有进行中的操作
    private int pendingPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.profile);
        showTopLeftButton();
        menuRecyclerView = findViewById(R.id.menuRcv);
        logoutButton = findViewById(R.id.logout);

        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        logoutButton.setOnClickListener(this);

        // The WeChat authorization started by WXEntryActivity.requestAuth reports back through
        // this local broadcast. The receiver is unregistered in onDestroy, so the two calls stay
        // paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, new IntentFilter("com.norratra.fire.wxapi.broadcastWechat"));

        setLifecycleListener(profilePresenter);
    }

    @Override
    public void initData() {
        loadSettingItems();
        settingAdapter = new SettingAdapter(settingItems);
        settingAdapter.setOnItemClickListener(this);
        settingAdapter.setOnItemChildClickListener(this);
        menuRecyclerView.setAdapter(settingAdapter);
    }

    /**
     * Builds the rows in display order: avatar, line, nickname, line, telephone, divider, the
     * WeChat bind switch with a line, and change password. The switch and its line are added only
     * when the user did not log in through WeChat, so row positions change with the login method.
     * Because of this, click handling finds rows by title, and only the avatar row is reached by a
     * fixed index (0).
     */
    private void loadSettingItems() {
        userInfo = UserSessionManager.getUserInfoWithImage();
        settingItems.clear();
        settingItems.add(SettingItem.newInstance4Img(getString(R.string.avatar), userInfo.getImageUrl()));
        settingItems.add(SettingItem.newInstance4Line());

        settingItems.add(SettingItem.newInstance4Text(getString(R.string.nickname), userInfo.getNickName()));
        settingItems.add(SettingItem.newInstance4Line());

        int loginWay = UserSessionManager.getPrefs().getInt(Constants.SharedPreference.LOGIN_WAY);
        settingItems.add(
                SettingItem.newInstance4Text(getString(R.string.telephone), userInfo.getMobileCode()));

        settingItems.add(SettingItem.newInstance4Divider());
        if (loginWay != Constants.SharedPreference.LOGIN_BY_WECHAT) {
                settingItems.add(
                        SettingItem.newInstance4Switch(getString(R.string.bind_wechat), userInfo.getIsBind() == 1));
                settingItems.add(SettingItem.newInstance4Line());
        }
        settingItems.add(SettingItem.newInstance4Text(getString(R.string.modify_password), null));
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);

        if (v == logoutButton) {
            showLogoutConfirm();
        }
    }

    /**
     * On confirm, clears the stored login and removes every stored Device from the object box,
     * then finishes with RESULT_OK so the caller sees the logout.
     */
    private void showLogoutConfirm() {
        DialogUtils.showConfirmDialog(this, getString(R.string.certain_to_logout), null, null,
                new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public boolean onConfirm() {
                        UserSessionManager.clearLogin();
                        App.getApp(ProfileActivity.this).getBox(Device.class).removeAll();
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps are dropped during fast repeats and while a nickname or WeChat request is still
        // waiting for its callback. This keeps pendingPosition tied to a single row in progress.
        if (App.isFastClick() || pendingPosition != -1) {
            return;
        }

        // Rows are recognised by their localized title. Untitled rows do nothing.
        String title = settingItems.get(position).getTitle();
        if (title == null) {
            return;
        }
        if (title.equals(getString(R.string.avatar))) {
            showAvatarPicker();
        } else if (title.equals(getString(R.string.nickname))) {
            // Only the nickname flow takes the lock here. The avatar, phone and password flows
            // never touch pendingPosition.
            pendingPosition = position;
            showNicknameDialog(position);
        } else if (title.equals(getString(R.string.telephone))) {
            Intent intent = new Intent(ProfileActivity.this, ModifyProfileActivity.class);
            intent.putExtra("title", title);

            String telephone = userInfo.getMobileCode();
            // Sends action 0 when a phone number exists and action 2 when it is null or empty. The
            // number is passed either way, even if it is null.
            if (telephone != null && !telephone.isEmpty()) {
                intent.putExtra("action", 0);
            } else {
                intent.putExtra("action", 2);
            }
            intent.putExtra("modify_telephone_number", telephone);
            // Request code 1 is matched in onActivityResult, which reloads the rows after a
            // successful phone change.
            startActivityForResult(intent, 1);
        } else if (title.equals(getString(R.string.modify_password))) {
            Intent intent = new Intent(ProfileActivity.this, ModifyProfileActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("action", 1);
            intent.putExtra("modify_telephone_number", userInfo.getMobileCode());
            // Started without a request code, so a password change neither reloads the rows nor
            // sets a result here.
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful phone edit may change any field, so all rows are rebuilt from the session
        // and the whole list is redrawn.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadSettingItems();
                settingAdapter.notifyDataSetChanged();

                setResult(RESULT_OK);
            }
        } else if (requestCode == 188) {
            // 188 is the request code given to PictureSelector by both picker options in
            // showAvatarPicker. Any result other than RESULT_OK goes to onAvatarUploadFailed.
            if (resultCode == RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null) {
                    // Only the first selected item is used.
                    LocalMedia media = selectList.get(0);
                    String imagePath;
                    // Path preference is the compressed file, then the cropped file, then the
                    // original. Compression is enabled in the picker, so the compressed path is
                    // checked first.
                    if (media.isCompressed()) {
                        imagePath = media.getCompressPath();
                    } else if (media.isCut()) {
                        imagePath = media.getCutPath();
                    } else {
                        imagePath = media.getPath();
                    }
                    profilePresenter.uploadAvatar(userInfo.getUserId(), imagePath);
                } else {
                    onAvatarUploadFailed();
                }
            } else {
                onAvatarUploadFailed();
            }
        }
    }

    /**
     * Gallery (which == 0) and camera (which == 1) use the same picker settings: one image, no
     * preview, a square 1:1 crop at 200x200, compression on and rotation off. Both return under
     * request code 188.
     */
    private void showAvatarPicker() {
        String[] avatarList = {getString(R.string.gallery),
                getString(R.string.take_photo)};
        AlertDialog.Builder pickerBuilder = new AlertDialog.Builder(this);
        pickerBuilder.setItems(avatarList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { // 图库
                    PictureSelector.create(ProfileActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(1)
                            .previewImage(false)
                            .previewVideo(false)
                            .enableCrop(true)
                            .compress(true)
                            .rotateEnabled(false)
                            .withAspectRatio(1, 1)  //裁剪比例
                            .cropWH(200, 200)
                            .forResult(188);
                } else if (which == 1) { // 拍照
                    PictureSelector.create(ProfileActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .selectionMode(1)
                            .previewImage(false)
                            .previewVideo(false)
                            .enableCrop(true)
                            .compress(true)
                            .rotateEnabled(false)
                            .withAspectRatio(1, 1)  //裁剪比例
                            .cropWH(200, 200)
                            .forResult(188);
                }
            }
        });
        pickerBuilder.create().show();
    }

    /**
     * Fills the dialog with the row's current nickname, read from the item at itemPos.
     */
    private void showNicknameDialog(final int itemPos) {
        String value = settingItems.get(itemPos).getContent();
        DialogUtils.showInputDialog(this, getString(R.string.modify_nickname), value,
                getString(R.string.input_nickname), 16, null, null,
                new DialogUtils.InputDialogListener() {
                    @Override
                    public String validate(String input) {
                        // Empty input gets an error string and no request is sent. Otherwise the
                        // update request goes out from validate itself and null is returned.
                        // pendingPosition stays set until onNameUpdated or onNameUpdateFailed.
                        if (input.isEmpty()) {
                            return "error";
                        }

                        profilePresenter.updateNickname(userInfo.getUserId(), input);
                        return null;
                    }

                    @Override
                    public void onCancel() {
                        pendingPosition = -1;
                    }
                });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        // Same fast-click and pending-request guard as onItemClick.
        if (App.isFastClick() || pendingPosition != -1) {
            return;
        }

        // Only taps on the switch area of the bind row do anything. The switch keeps its drawn
        // state until a bind or unbind callback changes it.
        if (view.getId() == R.id.menuSwitchLayer) {
            if (settingItems.get(position).getTitle().equals(getString(R.string.bind_wechat))) {
                pendingPosition = position;
                // If already bound, the tap asks to unbind. Otherwise WeChat authorization starts
                // and its result comes back through wechatReceiver.
                if (userInfo.getIsBind() == 1) {
                    showUnbindConfirm();
                } else {
                    WXEntryActivity.requestAuth(this);
                }
            }
        }
    }

    private void showUnbindConfirm() {
        DialogUtils.showConfirmDialog(this, getString(R.string.unbind_wechat_tips), null, null,
                new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public boolean onConfirm() {
                        // Uses the app openid when it is non-null and non-empty, and the H5 openid
                        // otherwise.
                        String openId = userInfo.getOpenidApp() != null && !userInfo.getOpenidApp().isEmpty()
                                ? userInfo.getOpenidApp() : userInfo.getOpenidH5();
                        profilePresenter.unbindWechat(openId);
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        pendingPosition = -1;
                    }
                });
    }

    /**
     * Builds the display URL from the returned path and updates row 0, which is always the avatar
     * row. It then saves the URL to the session and deletes PictureSelector's cache files, since
     * the picked image has been uploaded.
     */
    @Override
    public void onAvatarUploaded(String newImageUrl) {
        String imgUrl = ImageUrlBuilder.build(PathEncoder.encode(newImageUrl));
        settingItems.get(0).setIcon(imgUrl);
        settingAdapter.notifyItemChanged(0);

        UserSessionManager.setUserImage(imgUrl);
        setResult(RESULT_OK);
        PictureFileUtils.deleteCacheDirFile(this);
    }

    @Override
    public void onAvatarUploadFailed() {

    }

    /**
     * Finds the nickname row through pendingPosition, set in onItemClick before the request went
     * out. The row, the in-memory user and the session are all updated before the lock is
     * released.
     */
    @Override
    public void onNameUpdated(String newNickName) {
        settingItems.get(pendingPosition).setContent(newNickName);
        settingAdapter.notifyItemChanged(pendingPosition);

        userInfo.setNickName(newNickName);
        UserSessionManager.saveUserInfoData(userInfo);
        setResult(RESULT_OK);

        pendingPosition = -1;
    }

    @Override
    public void onNameUpdateFailed() {
        pendingPosition = -1;
    }

    /**
     * Saves isBind 0 before turning the switch off, so the next tap on it starts binding instead
     * of unbinding.
     */
    @Override
    public void onWechatUnbound() {
        userInfo.setIsBind(0);
        UserSessionManager.saveUserInfoData(userInfo);
        settingItems.get(pendingPosition).setOnOff(false);
        settingAdapter.notifyItemChanged(pendingPosition);
        pendingPosition = -1;
    }

    /**
     * Turns the switch back on because the account is still bound.
     */
    @Override
    public void onWechatUnbindFailed() {
        settingItems.get(pendingPosition).setOnOff(true);
        settingAdapter.notifyItemChanged(pendingPosition);
        pendingPosition = -1;
    }

    /**
     * Parses the authorization data saved by wechatReceiver to get the openid, marks the user
     * bound and saves it, then turns the row's switch on.
     */
    @Override
    public void onWechatBound(String token) {
        ToastUtil.showSuccess(R.string.bind_success);

        WxUserInfo data = new Gson().fromJson(wechatData, WxUserInfo.class);
        userInfo.setOpenidApp(data.getOpenid());
        userInfo.setIsBind(1);
        UserSessionManager.saveUserInfoData(userInfo);
        settingItems.get(pendingPosition).setOnOff(true);
        settingAdapter.notifyItemChanged(pendingPosition);
        pendingPosition = -1;
    }

    /**
     * The user data is left unchanged. Only the lock is released.
     */
    @Override
    public void onBindFailed() {
        ToastUtil.showError(R.string.bind_fail);
        pendingPosition = -1;
    }

    /**
     * Asks the user to confirm binding anyway. Confirming sends the saved wechatData again through
     * confirmBindWechat and keeps pendingPosition set. Cancelling releases it.
     */
    @Override
    public void onCodeError() {
        DialogUtils.showConfirmDialog(this,
                getString(R.string.the_account_you_want_to_bind_has_been_registered_keep_bind_will_use_the_mobile_phone_number_accounts_info_as_the_final_account_info_continue),
                null, null, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public boolean onConfirm() {
                        profilePresenter.confirmBindWechat(userInfo.getUserId(), wechatData, "1", null);
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        pendingPosition = -1;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
    }

    private final BroadcastReceiver wechatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.norratra.fire.wxapi.broadcastWechat")) {
                // If error_code is missing it defaults to ERR_AUTH_DENIED, so such a broadcast
                // takes the failure branch.
                int errorCode = intent.getIntExtra("error_code", BaseResp.ErrCode.ERR_AUTH_DENIED);
                switch (errorCode) {
                    case BaseResp.ErrCode.ERR_OK: // 授权用户
                        String data = intent.getStringExtra("data");
                        // Missing data shows an error and releases the lock. No request is sent.
                        if (data == null) {
                            ToastUtil.showError(R.string.wechat_response_data_verify_fail_may_been_modified);
                            pendingPosition = -1;
                        } else {
                            wechatData = data;
                            // A bind request is sent only when the user id is non-null.
                            if (userInfo.getUserId() != null) {
                                profilePresenter.bindWechat(userInfo.getUserId(), data, "1", null);
                            }
                        }
                        break;
                    // Cancel and every other error code release the lock with no message.
                    case BaseResp.ErrCode.ERR_USER_CANCEL: // 取消授权
                        pendingPosition = -1;
                        break;
                    default: // 其他
                        pendingPosition = -1;
                        break;
                }
            }
        }
    };

}
