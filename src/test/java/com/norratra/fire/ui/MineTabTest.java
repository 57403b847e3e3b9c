/*
 * Robolectric tests of the Mine tab in MainActivity and of the screens it opens (profile,
 * feedback, about, upgrade and download), run against StubServer and checking the views, the
 * session in UserSessionManager, the local Device box and what the server stored. mainOnMineTab
 * builds MainActivity with its intro and guides already marked as seen, stores the controller in
 * main, and switches to the Mine tab. openProfile and returnFrom read main, so they must run after
 * mainOnMineTab; between them they act out Android's stop, restart and result hand-over around the
 * profile screen. Much of the app's work is asynchronous, so assertions wait through await or by
 * idling the main looper.
 */
package com.norratra.fire.ui;

import static com.norratra.fire.AppTestRunner.await;
import static com.norratra.fire.AppTestRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.activity.FeedbackActivity;
import com.norratra.fire.ui.activity.LoginActivity;
import com.norratra.fire.ui.activity.MainActivity;
import com.norratra.fire.ui.activity.ModifyProfileActivity;
import com.norratra.fire.ui.activity.ProfileActivity;
import com.norratra.fire.ui.activity.ProtocolActivity;
import com.norratra.fire.ui.fragment.HomeFragment;
import com.norratra.fire.ui.fragment.MessageFragment;
import com.norratra.fire.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import unnamed.ApiFactory;
import unnamed.IotRepository;
import unnamed.UserSessionManager;

/** J16-J19 from the Mine tab. */
@RunWith(AppTestRunner.class)
public class MineTabTest {

    /**
     * Shared application context: source of string resources, the content resolver that the
     * shadows feed, and the queue of started activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by mainOnMineTab; openProfile and returnFrom dereference it and throw
     * NullPointerException if it is still null.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void mineShowsTheUserAndProfileChangesAvatarAndNameAndLogsOut() throws Exception {
        AppTestRunner.logIn("13800000001", "abc12345");
        MainActivity mine = mainOnMineTab();
        // The count arrives asynchronously, so the test waits for the formatted string with 4,
        // which matches the four devices asserted in the local box two lines down.
        await(() -> text(mine, R.id.deviceCount).equals(app.getString(R.string.bind_how_many_device, 4)));
        assertEquals("测试用户", text(mine, R.id.loginName));
        // The width before any change; the avatar steps below expect 200 instead.
        assertEquals(96, avatar(mine.findViewById(R.id.avatar)).getWidth());
        assertEquals(4, App.getApp(app).getBox(Device.class).getAll().size());

        // Main must be stopped here and restarted in returnFrom, so that it takes the profile's
        // result the way Android delivers it.
        Intent opened = openProfile();
        Activity profile = Launcher.start(opened);
        RecyclerView rows = profile.findViewById(R.id.menuRcv);
        tap(row(rows, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("image/*", gallery.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The returned URI must resolve to real JPEG bytes. Both this 400×300 image and the
        // camera's 640×480 end up as a 200 px wide avatar, so the width does not depend on the
        // source size.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg(400, 300)));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        await(() -> avatar(row(rows, 0).findViewById(R.id.menuImg)).getWidth() == 200);

        tap(row(rows, 2));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.inputContent)).setText("  ");
        tap(name.findViewById(R.id.confirm));
        assertTrue(name.isShowing());
        ((EditText) name.findViewById(R.id.inputContent)).setText("新名字");
        tap(name.findViewById(R.id.confirm));
        // Waiting on the row text first ensures the save has gone through before the session copy
        // and the server copy are checked.
        await(() -> text(row(rows, 2), R.id.menuContent).equals("新名字"));
        assertEquals("新名字", UserSessionManager.getUserInfo().getNickName());
        UserInfo onServer = serverUser();
        assertEquals("新名字", onServer.getNickName());
        // The server keeps the picture as Base64 in imageUrl; picture() decodes it, and a width of
        // 200 shows that the scaled image was uploaded rather than the original.
        assertEquals(200, picture(onServer.getImageUrl()).getWidth());

        // Row 4 starts ModifyProfileActivity with action 0 when the user has a phone; the last row
        // starts it with action 1; action 2 is used when there is no phone (see
        // profileRowsFollowTheUserAndCancelsChangeNothing).
        tap(row(rows, 4));
        Intent phone = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyProfileActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(0, phone.getIntExtra("action", -1));
        tap(row(rows, rows.getAdapter().getItemCount() - 1));
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("action", -1));

        // Logout first asks for confirmation, so the session survives until confirm is tapped.
        tap(profile.findViewById(R.id.logout));
        assertTrue(UserSessionManager.isLoggedIn());
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm));
        // Once the result reaches Main, the session is gone, the device box is empty and Mine
        // shows the logged-out labels.
        returnFrom(profile, opened);
        assertFalse(UserSessionManager.isLoggedIn());
        assertEquals(0, App.getApp(app).getBox(Device.class).getAll().size());
        assertEquals(app.getString(R.string.click_to_login), text(mine, R.id.loginName));
        assertEquals(app.getString(R.string.no_binding_device), text(mine, R.id.deviceCount));
        // When logged out, the same user box leads to LoginActivity rather than to the profile.
        tap(mine.findViewById(R.id.userInfoBox));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackRefusesEmptyContentAndABadPhoneThenReachesTheServer() {
        AppTestRunner.logIn("13800000001", "abc12345");
        // For a logged-in user, row 0 of the Mine menu opens feedback.
        tap(row(mainOnMineTab().findViewById(R.id.menuRcv), 0));
        Activity feedback = Launcher.start(shadowOf(app).getNextStartedActivity());
        EditText content = feedback.findViewById(R.id.feedbackContent);
        EditText contact = feedback.findViewById(R.id.contact);
        // The contact field is prefilled with the logged-in user's phone.
        assertEquals("13800000001", contact.getText().toString());

        // Empty content is rejected before the phone is checked.
        tap(feedback.findViewById(R.id.submit));
        assertEquals("Feedback content cannot be empty", ShadowToast.getTextOfLatestToast());
        content.setText("报警声太小");
        // A seven-digit number is refused, and the empty server list shows that nothing was sent.
        contact.setText("1380000");
        tap(feedback.findViewById(R.id.submit));
        assertEquals("Your phone number is incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.feedback().isEmpty());
        contact.setText("13900000009");
        tap(feedback.findViewById(R.id.submit));
        await(feedback::isFinishing);
        Launcher.follow(feedback);
        assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
        // Exactly one record reaches the server, carrying the session's user id and the typed
        // content and contact.
        assertEquals(Arrays.asList(Map.of("userId", "U1001", "content", "报警声太小", "contact", "13900000009")),
                StubServer.feedback());
    }

    @Test
    public void aboutShowsVersionAndBorderedLogoAndOpensSiteHotlineAndTerms() {
        // About needs no login: row 1 works here without logIn.
        tap(row(mainOnMineTab().findViewById(R.id.menuRcv), 1));
        Activity about = Launcher.start(shadowOf(app).getNextStartedActivity());
        assertEquals("Version 1.0", text(about, R.id.version));
        Bitmap logo = avatar(about.findViewById(R.id.logo));
        // 64 = 56 px logo + 4 px frame on each side, as the drawing description below records.
        assertEquals(64, logo.getWidth());
        // Robolectric's bitmaps record what is drawn on them: the logo inside a 4 px frame
        assertTrue(shadowOf(logo).getDescription().endsWith("mipmap/ic_logo at (4,4) with height=56 and width=56"));

        RecyclerView rows = about.findViewById(R.id.menuRcv);
        // Rows 0, 1 and 2 lead to the web site view, the dialer and the terms screen, in that
        // order.
        tap(row(rows, 0));
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor.example", site.getDataString());
        tap(row(rows, 1));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-0000-000", dial.getDataString());
        tap(row(rows, 2));
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.terms_for_usage_and_privacy_policy), text(Launcher.start(terms), R.id.topTitle));
    }

    @Test
    public void upgradeMarksTheBadgeShowsWhatsNewAndRefusesADownloadThatIsNotThisApp() {
        AppTestRunner.logIn("13800000001", "abc12345");
        MainActivity mine = mainOnMineTab();
        RecyclerView menu = mine.findViewById(R.id.menuRcv);
        // The badge is set by a version check that runs on its own after login; that check opens
        // no dialog.
        await(() -> row(menu, 2).findViewById(R.id.badge).getVisibility() == View.VISIBLE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tap(row(menu, 2));
        Launcher.follow(mine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is read through the decor view because the what's-new view is part of
        // the dialog's custom layout.
        assertEquals("1. Electric fire alarm details\n2. Bug fixes", text(dialog.getWindow().getDecorView(), R.id.whatNews));
        tap(dialog.findViewById(R.id.upgrade));
        // Robolectric only queues started services. The test therefore waits for the start request
        // and then creates the service itself.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // Android starts the service FileDownloader asks for (kept in this process by filedownloader.properties).
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The main looper is idled in 50 ms steps so that the download callbacks can run until the
        // failure toast appears.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return app.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast());
        });
        // After the refusal, neither the downloaded file nor a progress notification is left
        // behind.
        assertFalse(new File(app.getExternalCacheDir(), "apkFile1.1.0.apk").exists());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void cameraAvatarIsUploadedAndShownOnMineOnReturn() throws Exception {
        // With camera permission granted in advance, choosing the camera goes straight to the
        // capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppTestRunner.logIn("13800000001", "abc12345");
        MainActivity mine = mainOnMineTab();
        Intent opened = openProfile();
        Activity profile = Launcher.start(opened);
        RecyclerView rows = profile.findViewById(R.id.menuRcv);
        tap(row(rows, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's job is played by writing the JPEG to the EXTRA_OUTPUT URI the app supplied.
        // The result intent is null because the app reads its own URI.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg(640, 480));
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> avatar(row(rows, 0).findViewById(R.id.menuImg)).getWidth() == 200);
        // The top-left back control finishes the profile, and returnFrom hands its result to Main.
        tap(profile.findViewById(R.id.topLeft));
        returnFrom(profile, opened);
        assertEquals(200, avatar(mine.findViewById(R.id.avatar)).getWidth());
    }

    @Test
    public void profileRowsFollowTheUserAndCancelsChangeNothing() {
        AppTestRunner.logIn("13800000001", "abc12345");
        UserInfo user = UserSessionManager.getUserInfo();
        // Clearing the phone and saving the user makes row 4 open ModifyProfileActivity with
        // action 2 instead of 0.
        user.setMobileCode(null);
        UserSessionManager.saveUserInfoData(user);
        Activity profile = Launcher.start(new Intent(app, ProfileActivity.class));
        RecyclerView rows = profile.findViewById(R.id.menuRcv);

        tap(row(rows, 2));
        // Cancelling the name dialog does not block the later rows.
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel));
        tap(row(rows, 4));
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("action", -1));

        // Cancelling the logout leaves the user logged in and the profile screen open.
        tap(profile.findViewById(R.id.logout));
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel));
        assertTrue(UserSessionManager.isLoggedIn());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void loggedOutMineAsksToLogInThenTheFirstCheckShowsItsAnswer() {
        MainActivity mine = mainOnMineTab();
        RecyclerView menu = mine.findViewById(R.id.menuRcv);
        // When logged out, row 0 asks to log in first; confirming opens LoginActivity.
        tap(row(menu, 0));
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With the install permission granted, row 2 gets past the permission step and reaches the
        // login check. Without it, a permission request screen starts, as in
        // refusedInstallPermissionShowsTheRationaleThatOpensSettings.
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        tap(row(menu, 2));
        assertEquals(app.getString(R.string.need_login_to_continue), ShadowToast.getTextOfLatestToast());

        AppTestRunner.logIn("13800000001", "abc12345");
        // The stub serves the same version the About screen shows, so the check reports that the
        // app is up to date.
        StubServer.setApkVersion("1.0");
        tap(row(menu, 2));
        await(() -> app.getString(R.string.it_is_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        StubServer.setApkVersion("1.2.0");
        // The Chinese locale applies only around this check so the what's-new text comes back in
        // Chinese. finally restores the default locale so later tests are unaffected. loginAsked
        // is captured so the wait ends on a newer dialog.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        AlertDialog loginAsked = ShadowAlertDialog.getLatestAlertDialog();
        try {
            tap(row(menu, 2));
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != loginAsked);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("1. 新增电气火灾报警详情\n2. 修复已知问题",
                text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.whatNews));
        // Here the check ran only on tap, and the badge stays INVISIBLE. The upgrade test, which
        // logs in before opening Main, sees it VISIBLE.
        assertEquals(View.INVISIBLE, row(menu, 2).findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void refusedInstallPermissionShowsTheRationaleThatOpensSettings() {
        AppTestRunner.logIn("13800000001", "abc12345");
        MainActivity mine = mainOnMineTab();
        tap(row(mine.findViewById(R.id.menuRcv), 2));
        // Without the install permission, row 2 starts a screen that requests only
        // REQUEST_INSTALL_PACKAGES.
        Activity asking = Launcher.start(shadowOf(app).getNextStartedActivity());
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.REQUEST_INSTALL_PACKAGES), Arrays.asList(asked));
        // The refusal is delivered by hand with request code 1; idling lets the rationale dialog
        // appear.
        asking.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.installRationale, app.getString(R.string.app_name)),
                shadowOf(rationale).getMessage().toString());
        // The queue is cleared so that the next started activity is the one opened by the positive
        // button.
        shadowOf(app).clearNextStartedActivities();
        tap(rationale.getButton(AlertDialog.BUTTON_POSITIVE));
        // the page where this app may be allowed to install
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings page is aimed at this app by a package: URI carrying its package name.
        assertEquals("package:com.norratra.fire", settings.getDataString());
    }

    /**
     * The fragment's side of a download. The installer is reached from the fragment: under Robolectric
     * no archive passes the signature check (it reads no archive's signatures and gives the app none).
     */
    @Test
    public void downloadShowsProgressBlocksNewChecksAndEndsInTheSystemInstaller() throws Exception {
        AppTestRunner.logIn("13800000001", "abc12345");
        MineFragment mine = mineFragment(mainOnMineTab());
        // The fragment's download callbacks are called directly, without running a download.
        mine.showDownloadStart();
        // 512 of 2048 bytes is 25 of a maximum of 100. It shows as ongoing notification 200 on the
        // upgradeAppChnId channel, which is created as well.
        mine.updateDownloadProgress(512, 2048);
        Notification progress = shadowOf(notifications()).getNotification(200);
        assertEquals(25, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("upgradeAppChnId", progress.getChannelId());
        assertNotNull(notifications().getNotificationChannel("upgradeAppChnId"));
        // 30,000,000 of 40,000,000 must give 75, even though 30,000,000 × 100 is above the int
        // range.
        mine.updateDownloadProgress(30_000_000, 40_000_000); // a 40 MB download
        assertEquals(75, shadowOf(notifications()).getNotification(200).extras.getInt(Notification.EXTRA_PROGRESS));

        // While a download is in progress, another upgrade click only shows a toast.
        mine.onUpgradeClick();
        assertEquals(app.getString(R.string.apk_is_dowloading), ShadowToast.getTextOfLatestToast());

        File apk = new File(app.getExternalCacheDir(), "apkFile1.1.0.apk");
        // Any three bytes will do for the archive; with install requests allowed, installApk gets
        // as far as the install intent.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        mine.installApk(apk.getPath());
        // The progress notification is removed, and the install intent's content URI reads back
        // the same 3 bytes.
        assertNull(shadowOf(notifications()).getNotification(200));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(3, in.read(new byte[8]));
        }
    }

    /**
     * Marking the intro as shown and the Home and Message guides as read keeps overlay screens out
     * of the way. Footer child 2 is the Mine tab.
     */
    private MainActivity mainOnMineTab() {
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        UserSessionManager.getPrefs().putStringSet("read_guides", new HashSet<>(Arrays.asList(
                HomeFragment.class.getName(), MessageFragment.class.getName())));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(((LinearLayout) main.get().findViewById(R.id.foot)).getChildAt(2));
        return main.get();
    }

    /** Taps the user box; Main stops under the profile screen. */
    private Intent openProfile() {
        tap(main.get().findViewById(R.id.userInfoBox));
        // Pausing and stopping Main matches it going into the background under the profile screen.
        main.pause().stop();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The finished profile screen goes away and Main comes back with its result. */
    private void returnFrom(Activity profile, Intent opened) {
        // The order restart, result, resume follows how Android brings a stopped activity back
        // with a result.
        assertTrue(profile.isFinishing());
        Launcher.follow(profile);
        main.restart();
        shadowOf(main.get()).receiveResult(opened, shadowOf(profile).getResultCode(), null);
        main.resume();
        await(() -> true);
    }

    private static MineFragment mineFragment(MainActivity activity) {
        // Looks through the fragments attached to the activity; an AssertionError means no Mine
        // fragment was attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                return (MineFragment) fragment;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** The user as the server now gives it to the app. */
    private UserInfo serverUser() {
        // The callback stores the user in an AtomicReference that the test thread polls. An error
        // fails the test via AssertionError; a response with null content would leave the wait
        // unsatisfied.
        AtomicReference<UserInfo> user = new AtomicReference<>();
        IotRepository.getInstance().getUserInfo("U1001", new ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable>() {
            @Override
            public void onSuccess(ResponseData<UserInfo> data, Map<String, String> headers) {
                user.set(data.getContent());
            }

            @Override
            public void onError(Throwable error) {
                throw new AssertionError(error);
            }
        });
        await(() -> user.get() != null);
        return user.get();
    }

    private static Bitmap picture(String base64) {
        // NO_WRAP decoding; if the bytes are not an image, BitmapFactory returns null and the
        // caller's getWidth fails.
        byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    private static View row(RecyclerView rows, int position) {
        // The row must already be laid out: for a position without a view holder, the lookup
        // returns null and this throws NullPointerException.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable throws ClassCastException.
     */
    private static Bitmap avatar(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static byte[] jpeg(int width, int height) {
        // A solid red ARGB_8888 bitmap compressed at quality 90 gives JPEG bytes of the requested
        // size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
