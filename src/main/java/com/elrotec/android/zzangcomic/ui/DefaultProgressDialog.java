/*
 * One shared instance owns at most one ProgressDialog. show() replaces any dialog already open and
 * closeDialog() removes it. Both changes run on the main thread, so the dialog field is only read
 * and written there.
 */
package com.elrotec.android.zzangcomic.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 웹 페이지가 요청하는 원형 진행 표시. The page calls it from the JavaBridge thread, so every
 * change is posted to the UI thread of the activity.
 */
public class DefaultProgressDialog {
    private static final DefaultProgressDialog instance = new DefaultProgressDialog();
    private ProgressDialog dialog;

    public static DefaultProgressDialog getInstance() {
        return instance;
    }

    public void show(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing first stops repeated calls from stacking dialogs. A finishing
                // activity gets no dialog at all.
                closeNow();
                if (activity.isFinishing()) return;
                dialog = new ProgressDialog(activity);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(message);
                dialog.setCancelable(true);
                dialog.show();
            }
        });
    }

    public void closeDialog() {
        // Posts to the main looper instead of using an activity, so closing needs no Activity
        // reference.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeNow();
            }
        });
    }

    private void closeNow() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // The field is cleared even when the dialog was no longer showing, so the next show()
        // starts from null.
        dialog = null;
    }
}
