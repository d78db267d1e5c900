/*
 * Stateless static helpers that read from a Context or the platform: package info, the active
 * network state, installed apps, device identifiers and a styled alert title. The package lookups
 * turn NameNotFoundException into "" or false instead of throwing.
 */
package com.elrotec.android.zzangcomic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.UUID;

/**
 * Device, package and network helpers shared by the screens.
 */
public class AndroidUtil {

    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string rather than null, so callers can concatenate or compare the
            // result without a null check.
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The state of the active network; UNKNOWN when there is none, which every caller treats as offline. */
    public static NetworkInfo.State getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) {
            return NetworkInfo.State.UNKNOWN;
        }
        return info.getState();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any installed package counts, including one with no launcher activity, unlike
            // isInstallApp.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstallApp(Context context, String packageName) {
        // True only when the package has a launch intent, so an installed app with no launchable
        // activity gives false.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /** A title view for an alert; null without a title, so the caller sets its default title. */
    public static TextView getAlertTitleView(Context context, String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        TextView textView = new TextView(context);
        // Uses 16dp of padding on the left, top and right and half of that below. At density 2.0
        // that is 32 px on three sides and 16 px at the bottom.
        int padding = getDpToPix(context, 16);
        textView.setPadding(padding, padding, padding, padding / 2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(title);
        return textView;
    }

    public static int getDpToPix(Context context, float dp) {
        // The float result is truncated toward zero. For example, 16dp at density 1.5 gives 24,
        // and 10.5dp at 1.5 gives 15.75, which becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm == null ? null : tm.getLine1Number();
        // replace rewrites every "+82" to "0", so "+8210..." becomes "010...". A missing service
        // or number gives "".
        return number == null ? "" : number.replace("+82", "0");
    }

    public static String getUUID() {
        // Returns a new random value on each call, so it identifies nothing across calls unless
        // the caller stores it.
        return UUID.randomUUID().toString();
    }

    @SuppressLint("HardwareIds")
    public static String getSSAID(Context context) {
        // Read from system settings rather than generated, so repeated calls return the same
        // value, unlike getUUID.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        // Joins manufacturer and model with one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
