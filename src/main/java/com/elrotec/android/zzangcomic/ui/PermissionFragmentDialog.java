/*
 * Presents a permission notice whose listed sections depend on the device's Android version, and
 * reports the user's choice through an OnPermissionButtonEvent listener. The host creates it with
 * getInstance, optionally sets the listener, then shows it. onCreate sets the frameless style, and
 * onCreateDialog supplies a dialog whose back press finishes the host activity. onCreateView fills
 * and sizes the content, and onStart applies the fade animation. Either button first calls the
 * listener, if one is set, then dismisses.
 */
package com.elrotec.android.zzangcomic.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.andromu.ztcomics.R;

public class PermissionFragmentDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "PermissionFragmentDialog";
    /**
     * Null unless setDialogPermissionButtonEvent was called; the buttons still dismiss without it.
     */
    private OnPermissionButtonEvent onPermissionButtonEvent ;

    public static PermissionFragmentDialog getInstance() {
        PermissionFragmentDialog instance = new PermissionFragmentDialog();
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When there is no dialog, the fragment has no window to animate, so this step is skipped.
        if (getDialog() == null) return;
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with the app theme; onCreateView then makes the window background
        // transparent so only the inflated layout is drawn.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_permission, container);

        TextView title = (TextView) view.findViewById(R.id.text_title);
        // The title resource is a format string filled with the app name.
        String titleString = String.format(getString(R.string.message_dialog_permission_title),
                getString(R.string.app_name));
        title.setText(titleString);

        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_consent).setOnClickListener(this);

        // Three cases. API 33 and up shows the notification and service sections and hides contact
        // and storage. API 30 to 32 shows only storage. API 29 and below shows storage, contact
        // and service.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            view.findViewById(R.id.message_dialog_permission_notification_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.message_dialog_permission_notification_guide).setVisibility(View.VISIBLE);

            view.findViewById(R.id.message_dialog_permission_contact_guide).setVisibility(View.GONE);
            view.findViewById(R.id.message_dialog_permission_contact_title).setVisibility(View.GONE);
            view.findViewById(R.id.message_dialog_permission_storage_title).setVisibility(View.GONE);
            view.findViewById(R.id.message_dialog_permission_storage_guide).setVisibility(View.GONE);
            view.findViewById(R.id.message_dialog_permission_service).setVisibility(View.VISIBLE);
        }
        else {
            view.findViewById(R.id.message_dialog_permission_notification_title).setVisibility(View.GONE);
            view.findViewById(R.id.message_dialog_permission_notification_guide).setVisibility(View.GONE);
            view.findViewById(R.id.message_dialog_permission_storage_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.message_dialog_permission_storage_guide).setVisibility(View.VISIBLE);

            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q) {
                view.findViewById(R.id.message_dialog_permission_contact_guide).setVisibility(View.VISIBLE);
                view.findViewById(R.id.message_dialog_permission_contact_title).setVisibility(View.VISIBLE);
                view.findViewById(R.id.message_dialog_permission_service).setVisibility(View.VISIBLE);
            }
            else {
                view.findViewById(R.id.message_dialog_permission_contact_guide).setVisibility(View.GONE);
                view.findViewById(R.id.message_dialog_permission_contact_title).setVisibility(View.GONE);

                view.findViewById(R.id.message_dialog_permission_service).setVisibility(View.GONE);
            }
        }

        // Removes the platform title bar, since the layout carries its own title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        WindowManager wm = getDialog().getWindow().getWindowManager();
        Point size = new Point();
        Display display = wm.getDefaultDisplay();

        display.getSize(size);

        // The width is 90% of the display width, truncated, e.g. 1080 px gives 972; the height
        // follows the content.
        int width = (int) (size.x * 0.9);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back does more than close the dialog: it finishes the host activity, so the user
                // cannot skip this screen by going back.
                getActivity().finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Close and consent differ only in which listener method runs before dismiss.
        if (v.getId() == R.id.btn_close) {
            if (onPermissionButtonEvent != null) {
                onPermissionButtonEvent.OnCancleButtonEvent();
            }
            dismiss();
        }
        else if (v.getId() == R.id.btn_consent) {
            if(onPermissionButtonEvent != null) {
                onPermissionButtonEvent.OnConsentButtonEvent();
            }
            dismiss();
        }
    }

    /**
     * 버튼 클릭 리스너
     */
    public interface OnPermissionButtonEvent {
        /**
         * Called when the consent button is pressed, just before dismiss.
         */
        void OnConsentButtonEvent();
        /**
         * Called when the close button is pressed, just before dismiss.
         */
        void OnCancleButtonEvent();
    }

    public void setDialogPermissionButtonEvent(final OnPermissionButtonEvent listener) {
        // Replaces any earlier listener; passing null turns the callbacks off.
        onPermissionButtonEvent = listener ;
    }
}
