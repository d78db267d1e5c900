/*
 * Shows a consent screen with three required agreements, one optional FCM agreement, and an
 * all-consent checkbox that sets the other four at once. Each checkbox row forwards taps to its
 * checkbox. Two buttons open the service terms and the privacy policy in PrivacyPolicyWebActivity.
 * The close button reports completion through OnPrivacyConsent, passing the FCM choice, but only
 * when the three required boxes are checked. Setup runs in this order: onCreate sets the style,
 * onCreateDialog makes back finish the activity, onCreateView builds the content, and onStart adds
 * the fade animation.
 */
package com.elrotec.android.zzangcomic.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.PrivacyPolicyWebActivity;

/**
 *  프라이버시 동의창 관리 Dialog
 */
public class PrivacyFragmentDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "PrivacyFragmentDialog";

    /**
     * Optional; if it is never set, a valid close still dismisses but no one is notified.
     */
    private OnPrivacyConsent onPrivacyConsent;

    /**
     * Master switch; only its own change events act on it, and it is not kept in sync when single
     * boxes change.
     */
    private CheckBox checkboxAllConsent;
    private CheckBox checkboxServiceConsent;
    private CheckBox checkboxPrivacyConsent;
    private CheckBox checkboxPermissionConsent;
    /**
     * The only consent not required for completion; its state is passed to the listener.
     */
    private CheckBox checkboxFcm;

    public static PrivacyFragmentDialog getInstance() {
        PrivacyFragmentDialog instance = new PrivacyFragmentDialog();
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();

        // When there is no dialog there is no window to animate, so this step is skipped.
        if (getDialog() == null) return;
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_privacy, container);

        TextView title = view.findViewById(R.id.text_top_title);
        String titleString = getString(R.string.app_name);
        title.setText(titleString);

        // 동의 전체 체크
        checkboxAllConsent = (CheckBox) view.findViewById(R.id.checkbox_all_consent);
        // All five boxes share one change listener, but only the all-consent id triggers any
        // action there.
        checkboxAllConsent.setOnCheckedChangeListener(this);

        // 서비스 이용 약관 동의
        checkboxServiceConsent = (CheckBox) view.findViewById(R.id.checkbox_service_consent);
        checkboxServiceConsent.setOnCheckedChangeListener(this);

        // 개인정보 처리방침 동의
        checkboxPrivacyConsent = (CheckBox) view.findViewById(R.id.checkbox_privacy_consent);
        checkboxPrivacyConsent.setOnCheckedChangeListener(this);

        // 접근 권한 동의
        checkboxPermissionConsent = (CheckBox) view.findViewById(R.id.checkbox_permission_consent);
        checkboxPermissionConsent.setOnCheckedChangeListener(this);

        // FCM 동의
        checkboxFcm = (CheckBox) view.findViewById(R.id.checkbox_fcm);
        checkboxFcm.setOnCheckedChangeListener(this);

        // Whole rows are tappable; onClick forwards each tap to its checkbox with performClick, so
        // the change listener still fires.
        view.findViewById(R.id.layout_checkbox_all_consent).setOnClickListener(this);
        view.findViewById(R.id.layout_checkbox_service_consent).setOnClickListener(this);
        view.findViewById(R.id.layout_checkbox_privacy_consent).setOnClickListener(this);
        view.findViewById(R.id.layout_checkbox_permission_consent).setOnClickListener(this);
        view.findViewById(R.id.layout_checkbox_fcm).setOnClickListener(this);

        Spanned html_service;
        Spanned html_privacy;
        Spanned html_permission;
        Spanned html_fcm;

        // API 24 and up uses the overload with compact mode; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html_service = Html.fromHtml(getString(R.string.string_dialog_privacy_service_consent), Html.FROM_HTML_MODE_COMPACT);
            html_privacy = Html.fromHtml(getString(R.string.string_dialog_privacy_privacy_consent), Html.FROM_HTML_MODE_COMPACT);
            html_permission = Html.fromHtml(getString(R.string.string_dialog_privacy_permission_consent), Html.FROM_HTML_MODE_COMPACT);
            html_fcm = Html.fromHtml(getString(R.string.message_dialog_fcm), Html.FROM_HTML_MODE_COMPACT);
        } else {
            html_service = Html.fromHtml(getString(R.string.string_dialog_privacy_service_consent));
            html_privacy = Html.fromHtml(getString(R.string.string_dialog_privacy_privacy_consent));
            html_permission = Html.fromHtml(getString(R.string.string_dialog_privacy_permission_consent));
            html_fcm = Html.fromHtml(getString(R.string.message_dialog_fcm));
        }

        TextView service = view.findViewById(R.id.text_service_consent);
        service.setText(html_service);

        TextView privacy = view.findViewById(R.id.text_privacy_consent);
        privacy.setText(html_privacy);

        TextView permission = view.findViewById(R.id.text_permission_consent);
        permission.setText(html_permission);

        TextView fcm = view.findViewById(R.id.text_fcm);
        fcm.setText(html_fcm);

        view.findViewById(R.id.btn_service).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy).setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        // Removing the title and making the background transparent leave the inflated layout as
        // the only visible frame.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back finishes the host activity, so the user cannot bypass consent by going
                // back.
                getActivity().finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_service) {
            Intent goPrivacyIntent = new Intent(getActivity(), PrivacyPolicyWebActivity.class);
            // setFlags replaces any flags already set; SINGLE_TOP reuses the web activity if it is
            // already on top, e.g. after a double tap.
            goPrivacyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The web activity reads the page address under this key; the two buttons differ only
            // in the URL resource.
            goPrivacyIntent.putExtra("INTENT_PRIVACY_GO_URL", getString(R.string.url_service_agree));
            startActivity(goPrivacyIntent);
        } else if (v.getId() == R.id.btn_privacy) {
            Intent goPrivacyIntent = new Intent(getActivity(), PrivacyPolicyWebActivity.class);
            goPrivacyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            goPrivacyIntent.putExtra("INTENT_PRIVACY_GO_URL", getString(R.string.url_privacy_policy));
            startActivity(goPrivacyIntent);
        } else if (v.getId() == R.id.btn_close) {
            // FCM 처리는 skip 가능
            if (checkboxServiceConsent.isChecked() && checkboxPrivacyConsent.isChecked() && checkboxPermissionConsent.isChecked()) {

                // Reached only when the service, privacy and permission boxes are all checked; FCM
                // may be unchecked. If the user checks all and then unchecks permission, the else
                // branch shows the toast and the dialog stays open.
                if (onPrivacyConsent != null) {
                    // Called before dismiss, passing the FCM box state as the optional opt-in.
                    onPrivacyConsent.OnCompletePrivacyConsent(checkboxFcm.isChecked());
                }

                dismiss();

            } else {
                Toast.makeText(getActivity(), getString(R.string.toast_dialog_privacy_check), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.layout_checkbox_all_consent) {
            // performClick toggles the box and runs onCheckedChanged, just like tapping the box
            // itself.
            checkboxAllConsent.performClick();
        } else if (v.getId() == R.id.layout_checkbox_service_consent) {
            checkboxServiceConsent.performClick();
        } else if (v.getId() == R.id.layout_checkbox_privacy_consent) {
            checkboxPrivacyConsent.performClick();
        } else if (v.getId() == R.id.layout_checkbox_permission_consent) {
            checkboxPermissionConsent.performClick();
        } else if (v.getId() == R.id.layout_checkbox_fcm) {
            checkboxFcm.performClick();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Setting the other boxes here fires this method again with their ids; those calls do
        // nothing, so there is no loop. Unchecking a single box leaves the all box checked, so one
        // tap on all then clears all four, e.g. after checking all and unchecking fcm.
        if (buttonView.getId() == R.id.checkbox_all_consent) {
            if (isChecked) {
                checkboxServiceConsent.setChecked(true);
                checkboxPrivacyConsent.setChecked(true);
                checkboxPermissionConsent.setChecked(true);
                checkboxFcm.setChecked(true);
            } else {
                checkboxServiceConsent.setChecked(false);
                checkboxPrivacyConsent.setChecked(false);
                checkboxPermissionConsent.setChecked(false);
                checkboxFcm.setChecked(false);
            }
        }
    }

    public void setDialogPrivacyConsent(final OnPrivacyConsent listener) {
        // Replaces any earlier listener; it must be set on the instance that is shown.
        onPrivacyConsent = listener;
    }

    public interface OnPrivacyConsent {
        /**
         * isFcm is true when the FCM box was checked at the moment close succeeded.
         */
        void OnCompletePrivacyConsent(boolean isFcm);
    }
}
