/*
 * Shows one shared, scrollable text dialog for debug messages. The dialog is held in static
 * fields, so every caller in the process sees the same instance. show either appends to the dialog
 * that is showing or builds a new one when none is showing. hide dismisses the dialog and clears
 * the reference. isShow decides between appending and rebuilding, so a dialog that was cancelled
 * but is still referenced counts as closed.
 */
package com.elrotec.android.zzangcomic.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;

/**
 * DebugDialog 관리
 */

public class LogDialog {
    /**
     * Shared across all callers; set only after create() succeeds in show, and set to null in
     * hide.
     */
    private static AlertDialog dialog = null;
    /**
     * Points at the text view of the most recently built dialog; hide does not clear it, so show
     * checks isShow before appending to it.
     */
    private static TextView textView = null;

    /**
     * Returns the shared dialog after show; if building fails, the exception is only logged and
     * whatever value the field already held, possibly null, is returned.
     */
    public static AlertDialog getInstance(Context context, String message) {
        show(context, message);

        return dialog;
    }

    public static void show(Context context, String message) {

        try {
            if (isShow()) {
                if (textView != null) {
                    // Appends with a blank line between entries, e.g. "A" then "B" gives "A\n\nB".
                    message = textView.getText().toString() + "\n\n" + message;
                    textView.setText(message);
                }
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            TextView customTitle = AndroidUtil.getAlertTitleView(context, null);
            if (customTitle != null) {
                alertDialogBuilder.setCustomTitle(customTitle);
            } else {
                alertDialogBuilder.setTitle(context.getString(R.string.dialog_default_title_text));
            }

            // The text view sits inside a scroll view so long accumulated logs stay readable.
            NestedScrollView scrollView = new NestedScrollView(context);
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Color.parseColor("#000000"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            textView.setText(message);
            textView.setPadding(20, 20, 20, 20);

            scrollView.addView(textView);

            alertDialogBuilder.setView(scrollView);
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the static reference so the next show builds a fresh dialog.
                    hide();
                }
            });

            dialog = alertDialogBuilder.create();
            dialog.show();

        } catch (Exception e) {
            LogUtil.e("------------------------------------------");
            LogUtil.e(e);
            LogUtil.e("------------------------------------------");
        }
    }


    public static boolean isShow() {
        return (dialog != null && dialog.isShowing());
    }

    public static void hide() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Runs even when dismiss throws, so the next show builds a new dialog instead of
            // reusing the old one.
            dialog = null;
        }
    }

}
