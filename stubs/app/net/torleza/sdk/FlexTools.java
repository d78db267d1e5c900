/*
 * Stand-in for the helper class of the offerwall SDK (net.torleza.sdk), which is not served by any
 * package registry. It does what FlexOfferwall's callers need on this device alone: toasts, the
 * SDK's small key/value store, the pending-install (CPI) list, the advertising id and the Widevine
 * properties. Reporting an install to the offerwall's own server is not rebuilt.
 */
package net.torleza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FlexTools {
    private static final String PREFS = "FlexOfferwall";
    private static final String KEY_CPI = "PLCheckCpi";
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** "toast" shows msg; "get" reads key msg; "set" stores msg2 under key msg. Never returns null. */
    public static String someAction(final Activity activity, String action, final String msg, String msg2) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if ("toast".equals(action)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("get".equals(action)) {
            return prefs.getString(msg, "");
        } else if ("set".equals(action)) {
            prefs.edit().putString(msg, msg2).apply();
        }
        return "";
    }

    /** Remembers an app the user is to install for a reward, with the campaign's token. */
    public static void insert_cpi_data(Activity activity, String cpiId, String cpiPackage, String cpiName, String cpiToken) {
        List<String> packages = pendingPackages(activity);
        if (!packages.contains(cpiPackage)) packages.add(cpiPackage);
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CPI, join(packages))
                .putString("cpi_" + cpiPackage, cpiId + "|" + cpiName + "|" + cpiToken)
                .apply();
    }

    /** Takes every pending app that is now installed off the list. */
    public static void cpi_action(Activity activity) {
        List<String> packages = pendingPackages(activity);
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        PackageManager pm = activity.getPackageManager();
        for (String pkg : new ArrayList<>(packages)) {
            try {
                pm.getPackageInfo(pkg, 0);
                packages.remove(pkg);
                editor.remove("cpi_" + pkg);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed yet
            }
        }
        editor.putString(KEY_CPI, join(packages)).apply();
    }

    /** The advertising id, or "" when Play services can't give one. Called off the main thread. */
    public static String getAdid(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            return "";
        }
    }

    /** "widevine": the device's Widevine id in hex; "level": its security level; "" without Widevine. */
    public static String getWidevine(String what) {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            if ("level".equals(what)) return drm.getPropertyString("securityLevel");
            StringBuilder hex = new StringBuilder();
            for (byte b : drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (drm != null) drm.close();
        }
    }

    private static List<String> pendingPackages(Context context) {
        String stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CPI, "");
        List<String> packages = new ArrayList<>();
        if (!stored.isEmpty()) packages.addAll(Arrays.asList(stored.split(",")));
        return packages;
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) sb.append(',');
            sb.append(item);
        }
        return sb.toString();
    }
}
