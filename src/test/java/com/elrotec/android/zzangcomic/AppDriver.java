/*
 * Drives the app under Robolectric the way a device and its user would. startServer brings up the
 * stub server on a fixed port, which post and volume call. prepareHost and prepareDevice set what
 * the system reports before any screen is built. idleUntil is the wait loop that awaitStarted,
 * awaitMain and settleAdvertisingId build on. The helpers keep no state of their own beyond the
 * port; what they set lives in Robolectric's shadows, the app's statics and its shared
 * preferences. So a test prepares the host first, calls handFirebaseToken before startFirebase,
 * and only then builds activities, answers their dialogs and waits for the screens they start.
 */
package com.elrotec.android.zzangcomic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.andromu.ztcomics.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import stubserver.ZzangStubServer;

/**
 * Drives the app as a user and the host would: the stub server on this machine, the advertising id
 * that Play services would supply, taps on the start dialogs, and the main looper until an
 * expected screen is started.
 */
public final class AppDriver {
    /**
     * Fixed port the stub server listens on; post builds its URLs from the same constant, so a
     * server started on any other port would not be reached by it.
     */
    public static final int PORT = 18080;

    private AppDriver() {
    }

    /**
     * A test that stops the server must call this again to get a running one, since each call
     * starts a new server on the same port.
     */
    public static ZzangStubServer startServer() throws Exception {
        return ZzangStubServer.start(PORT);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a device gives the app before it starts: the content provider of TedPermission that
     * the manifest declares (Robolectric creates none by itself), the phone and notification
     * permissions as granted where the user allowed them, no Play billing service to bind (a device
     * without Play Store), and unbindService without a call to onServiceDisconnected, as on a device
     * (Robolectric's default calls it, and the billing library's disconnect callback would reconnect
     * without end).
     */
    public static void prepareHost() {
        // The authority string must match the one the app's manifest declares for this provider,
        // or lookups through that authority would find nothing.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.andromu.ztcomics.tedpermissionprovider");
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Shadows.shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Runs the main looper and the app's background threads until the condition holds. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        // The deadline is in wall-clock time, while each idle advances the looper's clock by 200
        // ms; with the 20 ms sleep, a 400 ms timeout runs at most about 20 rounds and moves the
        // looper's clock up to about 4 seconds ahead.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Set again on every round so that whatever the app's own lookup has left behind is
            // replaced before the condition is tested.
            ZzangApp.setGoogleAID("robolectric-host-aid");
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // The condition is tested only after an idle, so even a condition that already holds
            // costs one 200 ms idle before true is returned.
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false, whatever the condition would say.
                return false;
            }
        }
        // One last test after the deadline, so a condition met during the final sleep still
        // counts; a zero timeout skips the loop and tests once without idling, which awaitMain
        // uses to drain started intents without moving the clock.
        return condition.getAsBoolean();
    }

    /** Runs TedPermission's own screen when the app has started it, as the permission prompt would. */
    public static void answerTedPermission(Activity from) {
        // Only peeks first, so an intent for any other screen stays queued for awaitStarted to
        // find.
        Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(TedPermissionActivity.class.getName())) {
            // Takes the intent off the queue so that later waits do not see the permission screen
            // again.
            Shadows.shadowOf(from).getNextStartedActivity();
            // The permission screen is built from the very intent the app sent, so it handles
            // exactly the request the app made.
            Robolectric.buildActivity(TedPermissionActivity.class, next).setup();
            ShadowLooper.idleMainLooper();
        }
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idles first so that a dialog shown from a posted call has been added to the fragment
        // manager; returns null when no fragment carries the tag.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The intro's permission notice and privacy consent, accepted; push declined unless asked for. */
    public static void acceptStartDialogs(FragmentActivity intro, boolean push) {
        // The permission notice comes before the privacy dialog; its consent click may start
        // TedPermission's screen, which is run before the privacy dialog is looked up.
        DialogFragment permission = dialog(intro, "PermissionFragmentDialog");
        permission.getDialog().findViewById(R.id.btn_consent).performClick();
        ShadowLooper.idleMainLooper();
        answerTedPermission(intro);
        DialogFragment privacy = dialog(intro, "PrivacyFragmentDialog");
        View view = privacy.getDialog().getWindow().getDecorView();
        // Each consent row is clicked once from the dialog's decor view, and btn_close then closes
        // the dialog with the choices as they stand.
        view.findViewById(R.id.layout_checkbox_service_consent).performClick();
        view.findViewById(R.id.layout_checkbox_privacy_consent).performClick();
        view.findViewById(R.id.layout_checkbox_permission_consent).performClick();
        if (push) view.findViewById(R.id.layout_checkbox_fcm).performClick();
        view.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the activity to start the given screen and returns its intent, or null. */
    public static Intent awaitStarted(final Activity from, final Class<?> screen, long timeoutMillis) {
        // A one-element array lets the lambda hand out the intent it found.
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other screens
            // seen before the match are dropped and no later call will find them.
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            while (next != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
                next = Shadows.shadowOf(from).getNextStartedActivity();
            }
            return false;
        }, timeoutMillis);
        // Null when the deadline passed without the screen being started.
        return found[0];
    }

    /**
     * Waits for the intro to start the main screen and returns its intent, or null; the update
     * popup that the stand-in asks for (the app is older than the catalogue's lastVersion) is
     * answered "취소" as a user would.
     */
    public static Intent awaitMain(final Activity intro) {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Any showing alert dialog is answered with its negative button before the started
            // intents are checked again.
            android.app.AlertDialog popup = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            if (popup != null && popup.isShowing()) popup.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            // A zero timeout makes awaitStarted test the queue once without idling, so only the
            // outer loop advances the looper, for 20 seconds of wall-clock time at most.
            found[0] = awaitStarted(intro, ZzangMainActivity.class, 0);
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /** Writes what the activity's window shows to a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // A window not laid out yet has width or height 0, which createBitmap rejects; Math.max
        // keeps the image at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates any missing parent folders; an existing file is overwritten by the stream.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Lets the app's own advertising-id lookup end (without Play services it fails and leaves the
     * id empty), then supplies the host's id, as a device would have given it.
     */
    public static void settleAdvertisingId() {
        // A condition that never holds makes idleUntil run its full 400 ms, idling the looper and
        // sleeping so the lookup's thread can end.
        idleUntil(() -> false, 400);
        // Set after the wait so it is the last value written, over whatever the lookup left.
        ZzangApp.setGoogleAID("robolectric-host-aid");
    }

    /**
     * Starts Firebase as a device does from the manifest's FirebaseInitProvider (Robolectric installs
     * no providers by itself), after dropping what an earlier test left in Firebase's statics.
     */
    public static void startFirebase() throws Exception {
        // Drops static Firebase instances from an earlier test so that the provider below creates
        // a fresh default app.
        FirebaseApp.clearInstancesForTest();
        // getDeclaredMethod with setAccessible reaches the method whatever its access; it is
        // static, so it is invoked with a null target.
        Method clearStore = FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest");
        clearStore.setAccessible(true);
        clearStore.invoke(null);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.andromu.ztcomics.firebaseinitprovider");
    }

    /**
     * A push token that Firebase handed this app earlier, kept where Firebase keeps it, so that its
     * token request answers with it (no Firebase server is reachable here). Call before startFirebase.
     */
    public static void handFirebaseToken(String token) throws Exception {
        // The record carries the installed version code, read from the package manager, so it
        // matches the app that Firebase reads it for.
        int version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
        String stored = new JSONObject().put("token", token).put("appVersion", String.valueOf(version))
                .put("timestamp", System.currentTimeMillis()).toString();
        // The key is built from the sender id in the app's resources, and commit writes
        // synchronously, so the record is on disk before startFirebase runs.
        app().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + app().getString(R.string.gcm_defaultSenderId) + "|*", stored).commit();
        // createNewFile leaves an existing file as it is, so calling this twice is harmless.
        new File(ContextCompat.getNoBackupFilesDir(app()), "com.google.android.gms.appid-no-backup").createNewFile();
    }

    /** POSTs a form to the stub server's API (/xml/android/script) as another client would; returns the JSON reply. */
    public static String post(String script, String... keyValues) throws Exception {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        // keyValues are read in pairs, key at the even index and value after it; for example
        // ("midx", "1001") adds midx=1001, and an odd count fails on the last key with an index
        // error.
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        // script is appended after the /xml/android/ path on port PORT of the loopback address, as
        // the app's own requests are.
        okhttp3.Request request = new okhttp3.Request.Builder().url("http://127.0.0.1:" + PORT + "/xml/android/" + script).post(form.build()).build();
        // A new client per call; the try closes the response after its body has been read in full
        // as a string.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The volume data the viewer gets for the logged-in tester ("comic_view.asp" or "novel_view.asp"). */
    public static <T> T volume(String script, String idxKey, String idx, String vidx, Class<T> type) throws Exception {
        // Posts the same credentials the viewer tests save, with the preview flag N and a fixed
        // uuid, then parses the JSON reply into type with Gson; idxKey names the title's index
        // field for the script.
        return new com.google.gson.Gson().fromJson(post(script, "midx", "1001", "mids", "tester", "pid", "pw1234", idxKey, idx,
                "vidx", vidx, "taster_yn", "N", "uuid", "robolectric-uuid"), type);
    }

    /**
     * What a device reports besides: its Settings.Secure.ANDROID_ID (the uuid the viewers send)
     * and the free space of the app's files folder, in megabytes.
     */
    public static void prepareDevice(int freeMegaBytes) {
        // A fixed value, so the uuid the viewers send is the same in every test.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f1e0c2a9b3d4e6f");
        // Blocks per megabyte is 1024 * 1024 divided by the shadow's block size; with a block size
        // of 4096 that is 256, so 350 MB gives 350 * 256 = 89600 blocks.
        int blocks = freeMegaBytes * (1024 * 1024 / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE);
        // Total blocks are twice the free count, and free and available are equal, so the files
        // folder reports half its space free.
        org.robolectric.shadows.ShadowStatFs.registerStats(app().getFilesDir(), blocks * 2, blocks, blocks);
    }

    /**
     * The host of a viewer test: the advertising id and what prepareDevice reports (350 MB free);
     * and, for this test's app, the library database and the loading dialog opened afresh (both
     * are kept in statics).
     */
    public static void prepareViewerHost() {
        ZzangApp.setGoogleAID("robolectric-host-aid");
        prepareDevice(350);
        // getInstance with true closes and then reopens the singleton in this test's application,
        // as the setUp of the viewer tests also does.
        com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass.getInstance(app(), true).dbClose();
        // Hides a loading dialog an earlier test may have left showing in the static.
        com.elrotec.android.zzangcomic.ui.LoadingDialog.hide();
    }

    /** The main screen's web view, which carries the page's JavaScript bridge. */
    public static android.webkit.WebView mainWebView(Activity main) {
        android.view.ViewGroup content = main.findViewById(android.R.id.content);
        // Takes the first child of the first child of the content frame, the layout the main
        // screen builds; any other layout there makes the cast fail.
        return (android.webkit.WebView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * The main page calling its bridge (e.g. showNovelView with the page's JSON) as the page's
     * script would; returns the intent of the screen the main screen then starts, or null.
     */
    public static Intent fromMainPage(String bridgeMethod, String json, Class<?> screen) throws Exception {
        // Built without intro extras; setup takes it through create, start and resume, so the
        // bridge is registered before it is looked up.
        ZzangMainActivity main = Robolectric.buildActivity(ZzangMainActivity.class).setup().get();
        // The bridge is found by the name the main screen registers, and the method is called by
        // reflection because the caller passes its name as a string.
        Object bridge = Shadows.shadowOf(mainWebView(main)).getJavascriptInterface(ZzangMainActivity.JS_BRIDGE_NAME);
        bridge.getClass().getMethod(bridgeMethod, String.class).invoke(bridge, json);
        // Waits up to 5 seconds; intents for other screens started meanwhile are dropped from the
        // queue.
        return awaitStarted(main, screen, 5000);
    }
}
