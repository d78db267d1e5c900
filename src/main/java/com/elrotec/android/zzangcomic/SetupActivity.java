/*
 * Settings screen that loads saved choices from app preferences into paired text views and check
 * boxes, writes each change back, and shows the installed and latest app versions. onCreate reads
 * the package version, binds views and attaches the two shared listeners, then calls
 * netReqVersion. netReqVersion waits until ZzangApp.googleAID is set, asks the server for the
 * latest version and hands the reply to updateUIVersion. Toon/novel clicks store "Y" or "N" under
 * the Cabinet and Zzim keys, and toggling the GCM box sends a register or unregister request whose
 * reply sets the stored GCM flag. The version subscription lives in compositeDisposable, which
 * onDestroy disposes.
 */
package com.elrotec.android.zzangcomic;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.andromu.ztcomics.R;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.CommonUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangcomic.utils.KotlinUtil;
import com.prilatia.master.BuildConfig;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupActivity extends AppCompatActivity {
    public static final String TAG = "SetupActivity";

    /**
     * Holds the version-request subscription so onDestroy can cancel it and its callbacks stop
     * touching views after the screen is gone.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private TextView textBefore;

    private TextView textCabinetToon;
    private TextView textCabinetNovel;
    private TextView textZzimToon;
    private TextView textZzimNovel;
    private CheckBox checkRecommend;
    private CheckBox checkGcm;
    private TextView textVersion;
    /**
     * Package version string, set before the layout is inflated; used both for the label and, with
     * its dots removed, for the numeric comparison in updateUIVersion.
     */
    private String currentVersion;
    private ImageView imgNewVersion;
    private Button btnVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d("onCreate::START");

        // This only reads the package version, so it can run before super.onCreate; views must be
        // bound by initDefaultView before netReqVersion, since its reply writes into textVersion,
        // imgNewVersion and btnVersion.
        initDefaultData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        initDefaultView();
        netReqVersion();
        bottomNavigationSetting();
    }

    private void bottomNavigationSetting() {
        // White navigation bar; on API 26+ the light flags are ORed into the existing visibility
        // flags so other flags are kept and the bar icons draw dark on the light background.
        this.getWindow().setNavigationBarColor(Color.parseColor("#ffffff"));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View view = this.getWindow().getDecorView();
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a version request still in flight, so its onNext/onError never run
        // against a destroyed activity.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    private void initDefaultData() {
        currentVersion = AndroidUtil.getPackageVersion(this);
    }

    private void initDefaultView() {
        textBefore = findViewById(R.id.text_before);
        textBefore.setOnClickListener(mClickListener);
        textCabinetToon = findViewById(R.id.text_cabinet_toon);
        textCabinetToon.setOnClickListener(mClickListener);
        textCabinetNovel = findViewById(R.id.text_cabinet_novel);
        textCabinetNovel.setOnClickListener(mClickListener);
        textZzimToon = findViewById(R.id.text_zzim_toon);
        textZzimToon.setOnClickListener(mClickListener);
        textZzimNovel = findViewById(R.id.text_zzim_novel);
        textZzimNovel.setOnClickListener(mClickListener);

        // An empty value means the key was never saved; the default "Y" is written back at once so
        // later reads find a value.
        String isCabinetYN = StringUtils.getAppPreferences(this, "SharedPreferences_key_Cabinet_YN");
        String isZzimYN = StringUtils.getAppPreferences(this, "SharedPreferences_key_Zzim_YN");
        if (TextUtils.isEmpty(isCabinetYN)) {
            StringUtils.setAppPreferences(this, "SharedPreferences_key_Cabinet_YN", "Y");
            isCabinetYN = "Y"; // 캐비넷 기본값 톰툰
        }
        if (TextUtils.isEmpty(isZzimYN)) {
            StringUtils.setAppPreferences(this, "SharedPreferences_key_Zzim_YN", "Y");
            isZzimYN = "Y"; // 찜목록 기본값 톰툰
        }
        // cabinet toon novel
        if (isCabinetYN.equalsIgnoreCase("Y")) {
            textCabinetToon.setSelected(true);
            textCabinetNovel.setSelected(false);
        } else {
            textCabinetToon.setSelected(false);
            textCabinetNovel.setSelected(true);
        }

        // zzim toon novel
        if (isZzimYN.equalsIgnoreCase("Y")) {
            textZzimToon.setSelected(true);
            textZzimNovel.setSelected(false);
        } else {
            textZzimToon.setSelected(false);
            textZzimNovel.setSelected(true);
        }

        // recommend y/n
        checkRecommend = findViewById(R.id.check_recommend);
        // The listener is attached before setChecked, so a setChecked call that changes the box's
        // state runs mCheckedChangeListener; restoring the state can therefore rewrite the
        // preference itself.
        checkRecommend.setOnCheckedChangeListener(mCheckedChangeListener);
        String isRecommendYN = StringUtils.getAppPreferences(this, "SharedPreferences_key_Recommend_YN");
        // A missing recommend value counts as "Y" for display only; nothing is saved until the box
        // changes.
        if (TextUtils.isEmpty(isRecommendYN)) isRecommendYN = "Y";
        if (isRecommendYN.equalsIgnoreCase("Y")) {
            checkRecommend.setChecked(true);
        } else {
            checkRecommend.setChecked(false);
        }

        // gcm y/n
        LinearLayout layoutGcm = findViewById(R.id.layout_gcm);
        checkGcm = findViewById(R.id.check_gcm);
        checkGcm.setOnCheckedChangeListener(mCheckedChangeListener);
        // When GCM is disabled in the build config the whole row is hidden and the stored GCM
        // value is neither read nor written here.
        if (BuildConfig.GCM_USE_YN) {
            layoutGcm.setVisibility(View.VISIBLE);
            boolean onoff = KotlinUtil.checkOSAlrim(this);
            if (BuildConfig.LOGING) LogUtil.d(TAG, "~~~~~~~~~~~~ onoff = " + onoff);
            // On Android 13+ a false result from KotlinUtil.checkOSAlrim overrides the saved flag:
            // the box is unchecked and "N" is stored. Otherwise an empty or "Y" value checks the
            // box. If that check changes the box's state, the listener starts the permission check
            // or a register request, and an uncheck starts an unregister request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !onoff) {
                checkGcm.setChecked(false);
                StringUtils.setAppPreferences(this, "SharedPreferences_key_GCM_YN", "N");
            } else {
                String isGcmYN = StringUtils.getAppPreferences(this, "SharedPreferences_key_GCM_YN");
                if (TextUtils.isEmpty(isGcmYN)) {
                    checkGcm.setChecked(true);
                } else if (isGcmYN.equalsIgnoreCase("Y")) {
                    checkGcm.setChecked(true);
                } else {
                    checkGcm.setChecked(false);
                }
            }
        } else {
            layoutGcm.setVisibility(View.GONE);
        }

        // version
        textVersion = findViewById(R.id.text_version);
        // Before the server replies only the installed version is shown; updateUIVersion later
        // replaces this text with both versions.
        String version = "현재버전 " + currentVersion;
        textVersion.setText(version);
        imgNewVersion = findViewById(R.id.img_new_version);
        btnVersion = findViewById(R.id.btn_version);
    }

    private void netReqVersion() {
        // Polls every 200 ms on the current thread's looper until the app has its advertising ID,
        // and returns without showing the dialog. Only the call that finds the ID set goes on to
        // make the request.
        if (TextUtils.isEmpty(ZzangApp.googleAID)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    netReqVersion();
                }
            }, 200);
            return;
        }

        // The dialog is hidden in onError or onComplete, so every path out of the subscription
        // must reach one of them.
        LoadingDialog.show(this, true);
        try {
            // The shared manager is closed before getting an instance for the api_app_base1 URL;
            // the push methods do the same with api_app_base2.
            RetrofitNetworkManager.close();
            compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1),false).requestGetVersion(AndroidUtil.getPackageName(this))
                    .subscribeWith(new ResourceSubscriber<JsonObject>() {
                        @Override
                        public void onNext(@NonNull JsonObject jsonObject) {
                            LogUtil.d("object = " + jsonObject.toString());
                            try {
                                JSONObject jsonRes = new JSONObject(jsonObject.toString());
                                String result = jsonRes.getString("results");
                                String lastVar = jsonRes.getString("last_var");
                                String updateUrl = jsonRes.getString("update_url");
                                // The reply needs "results", "last_var" and "update_url"; a
                                // missing key throws, and only a "Y" result updates the version
                                // UI.
                                if (result.equalsIgnoreCase("Y")) {
                                    updateUIVersion(lastVar, updateUrl);
                                }
                            } catch (Throwable e) {
                                // Any JSON or number-parse failure, including one from
                                // updateUIVersion, is routed to onError, which hides the dialog
                                // and logs only when LOGING is on.
                                onError(e);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            LoadingDialog.hide();
                            if (BuildConfig.LOGING) {
                                String errorMessage = e.toString();
                                LogUtil.e(errorMessage);
                            }
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                        }
                    }));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Shows both versions and reveals the update button only when the server's version is
     * numerically higher than the installed one.
     */
    private void updateUIVersion(String lastVar, String updateUrl) {
        String version = "현재버전 " + currentVersion + " / 최신버전 " + lastVar;
        textVersion.setText(version);
        // Versions are compared after removing dots, e.g. "1.2.3" becomes 123 and "1.2.4" becomes
        // 124, so 123 < 124 shows the update button. A string with other non-digit characters
        // throws NumberFormatException, which reaches onError through the catch in onNext.
        int currentInt = Integer.valueOf(currentVersion.replace(".", ""));
        int lastInt = Integer.valueOf(lastVar.replace(".", ""));
        if (currentInt < lastInt) {
            imgNewVersion.setVisibility(View.VISIBLE);
            btnVersion.setVisibility(View.VISIBLE);
            // The update URL rides on the button's tag so the shared click listener can read it;
            // the listener is attached only when an update exists.
            btnVersion.setTag(updateUrl);
            btnVersion.setOnClickListener(mClickListener);
        } else {
            imgNewVersion.setVisibility(View.GONE);
            btnVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Created as a field initializer, so it already exists when initDefaultView attaches it during
     * onCreate.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(textBefore)) {
                finish();

            } else if (view.equals(textCabinetToon)) {
                // Clicking the already selected view does nothing; otherwise the pair is flipped
                // and the key saved, keeping one of each pair selected and matching the stored
                // value.
                if (!textCabinetToon.isSelected()) {
                    textCabinetToon.setSelected(true);
                    textCabinetNovel.setSelected(false);
                    StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_Cabinet_YN", "Y");
                }
            } else if (view.equals(textCabinetNovel)) {
                if (!textCabinetNovel.isSelected()) {
                    textCabinetNovel.setSelected(true);
                    textCabinetToon.setSelected(false);
                    StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_Cabinet_YN", "N");
                }
            } else if (view.equals(textZzimToon)) {
                if (!textZzimToon.isSelected()) {
                    textZzimToon.setSelected(true);
                    textZzimNovel.setSelected(false);
                    StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_Zzim_YN", "Y");
                }
            } else if (view.equals(textZzimNovel)) {
                if (!textZzimNovel.isSelected()) {
                    textZzimNovel.setSelected(true);
                    textZzimToon.setSelected(false);
                    StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_Zzim_YN", "N");
                }
            } else if (view.equals(btnVersion)) {
                // An empty or missing tag leaves the browser closed.
                String url = (String)btnVersion.getTag();
                if (!TextUtils.isEmpty(url)) {
                    CommonUtil.callBrowser(SetupActivity.this, url);
                }
            }
        }
    };

    /**
     * Also a field initializer. Recommend just stores its state, while GCM goes through a
     * permission check on Android 13+ before registering.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.equals(checkRecommend)) {
                if (isChecked) {
                    StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_Recommend_YN", "Y");
                } else {
                    StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_Recommend_YN", "N");
                }
            } else if (buttonView.equals(checkGcm)) {
                if (isChecked) {
                    // On Android 13+ registration waits for POST_NOTIFICATIONS; below that,
                    // checking the box registers at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // 타라미수(안드로이드13) 권한체크
                        PermissionListener permissionlistener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                LogUtil.d("requestOptionalPermission::Permission onPermissionGranted");
                                procPushOn();
                            }
                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {
                                LogUtil.d("requestOptionalPermission::Permission Denied\n" + deniedPermissions.toString());
                                // Unchecking here fires this listener again with isChecked false,
                                // which calls procPushOff, so a denial sends an unregister
                                // request.
                                checkGcm.setChecked(false);
                            }
                        };
                        // If the user denies, the library's dialog shows the denied message with a
                        // cancel button and a button that opens the settings screen.
                        TedPermission.create()
                                .setPermissionListener(permissionlistener)
                                .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                                .setDeniedMessage(getString(R.string.message_permission_denied_notification))
                                .setDeniedCloseButtonText("취소")
                                .setGotoSettingButton(true)
                                .setGotoSettingButtonText("권한설정")
                                .check();
                    } else {
                        procPushOn();
                    }
                } else {
                    procPushOff();
                }
            }
        }
    };

    private void procPushOn() {
        // Sends the stored registration ID and the advertising ID to the api_app_base2 register
        // endpoint; "encphone" is always sent empty and "market" is always "A".
        String regId = StringUtils.getAppPreferences(SetupActivity.this, "registration_id");
        String deviceId = ZzangApp.getGoogleAID(SetupActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("encphone", "");
        params.put("reg_id", regId);
        params.put("device_id", deviceId);
        params.put("market", "A");
        params.put("app_path", getString(R.string.gcm_app_path));
        if (BuildConfig.LOGING) LogUtil.d("procPushOn::device_id = " + params.get("device_id"));

        RetrofitNetworkManager.close();
        RetrofitNetworkManager.getInstance(getString(R.string.api_app_base2),false).requestPostFCMRegister(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        LogUtil.d("procPushOn response.isSuccessful() = " + response.isSuccessful());
                        // The flag becomes "Y" on any response, whatever its HTTP status, so
                        // isSuccessful is only logged.
                        StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_GCM_YN", "Y");
                    }
                    // On network failure the stored flag is left unchanged, so it can differ from
                    // the check box until the next successful call.
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    }
                });
    }

    /**
     * Mirror of procPushOn with the same parameters, sent to the unregister endpoint.
     */
    private void procPushOff() {
        String regId = StringUtils.getAppPreferences(SetupActivity.this, "registration_id");
        String deviceId = ZzangApp.getGoogleAID(SetupActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("encphone", "");
        params.put("reg_id", regId);
        params.put("device_id", deviceId);
        params.put("market", "A");
        params.put("app_path", getString(R.string.gcm_app_path));
        if (BuildConfig.LOGING) LogUtil.d("procPushOff::device_id = " + params.get("device_id"));

        RetrofitNetworkManager.close();
        RetrofitNetworkManager.getInstance(getString(R.string.api_app_base2),false).requestPostFCMUnRegister(params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        LogUtil.d("procPushOff response.isSuccessful() = " + response.isSuccessful());
                        // As in procPushOn, "N" is stored on any response, and a failed call
                        // leaves the previous value in place.
                        StringUtils.setAppPreferences(SetupActivity.this, "SharedPreferences_key_GCM_YN", "N");
                    }
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    }
                });
    }
}
