package com.elrotec.android.zzangcomic;

import android.app.NotificationChannel;
import android.app.RecoverableSecurityException;
import android.view.View;
import android.widget.Magnifier;

/**
 * Wrappers of newer APIs.
 */
public final class ZzangApiHelper {
    /**
     * Returns new {@link NotificationChannel}
     */
    public static NotificationChannel createNotificationChannel(final String id,
                                                                final CharSequence name, final int importance) {
        // Requires API 26+, and the caller must guard the call.
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Returns new {@link android.widget.Magnifier.Builder}
     */
    public static Magnifier.Builder createMagnifierBuilder(final View view) {
        // Requires API 29+ for Magnifier.Builder, and the caller must guard the call.
        return new Magnifier.Builder(view);
    }

    /**
     * No op.
     */
    public static void empty() {
        // no op.
    }

    /**
     * Prints the stack trace of the given exception.
     */
    public static void printRecoverableSecurityException(final RecoverableSecurityException e) {
        // RecoverableSecurityException exists only on API 29+, so it is referenced here rather
        // than in callers.
        e.printStackTrace();
    }

    /**
     * No op.
     */
    public static void emptyAlt() {
        // no op.
    }
}
