package com.elrotec.android.zzangcomic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.andromu.ztcomics.R;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import stubserver.ZzangStubServer;

/**
 * Drives the app as a user and the host would: the stub server on this machine, the advertising id
 * that Play services would supply, taps on the start dialogs, and the main looper until an
 * expected screen is started.
 */
public final class AppDriver {
    public static final int PORT = 18080;

    private AppDriver() {
    }

    public static ZzangStubServer startServer() throws Exception {
        return ZzangStubServer.start(PORT);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * What a device gives the app before it starts: the content provider of TedPermission that
     * the manifest declares (Robolectric creates none by itself), and the phone and notification
     * permissions as granted where the user allowed them.
     */
    public static void prepareHost() {
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.andromu.ztcomics.tedpermissionprovider");
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper and the app's background threads until the condition holds. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ZzangApp.setGoogleAID("robolectric-host-aid");
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs TedPermission's own screen when the app has started it, as the permission prompt would. */
    public static void answerTedPermission(Activity from) {
        Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(TedPermissionActivity.class.getName())) {
            Shadows.shadowOf(from).getNextStartedActivity();
            Robolectric.buildActivity(TedPermissionActivity.class, next).setup();
            ShadowLooper.idleMainLooper();
        }
    }

    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The intro's permission notice and privacy consent, accepted; push declined unless asked for. */
    public static void acceptStartDialogs(FragmentActivity intro, boolean push) {
        DialogFragment permission = dialog(intro, "PermissionFragmentDialog");
        permission.getDialog().findViewById(R.id.btn_consent).performClick();
        ShadowLooper.idleMainLooper();
        answerTedPermission(intro);
        DialogFragment privacy = dialog(intro, "PrivacyFragmentDialog");
        View view = privacy.getDialog().getWindow().getDecorView();
        view.findViewById(R.id.layout_checkbox_service_consent).performClick();
        view.findViewById(R.id.layout_checkbox_privacy_consent).performClick();
        view.findViewById(R.id.layout_checkbox_permission_consent).performClick();
        if (push) view.findViewById(R.id.layout_checkbox_fcm).performClick();
        view.findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the activity to start the given screen and returns its intent, or null. */
    public static Intent awaitStarted(final Activity from, final Class<?> screen, long timeoutMillis) {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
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
        return found[0];
    }

    /** Writes what the activity's window shows to a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * What a device reports besides: its Settings.Secure.ANDROID_ID (the uuid the viewers send)
     * and the free space of the app's files folder, in megabytes.
     */
    public static void prepareDevice(int freeMegaBytes) {
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f1e0c2a9b3d4e6f");
        int blocks = freeMegaBytes * (1024 * 1024 / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE);
        org.robolectric.shadows.ShadowStatFs.registerStats(app().getFilesDir(), blocks * 2, blocks, blocks);
    }
}
