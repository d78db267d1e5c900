/*
 * Runs the launch sequence and ends by starting ZzangMainActivity with one Intent that the steps
 * fill with data along the way. On first launch it reads the install referrer. It then asks in
 * turn for the permission consent, the notification and phone/storage permissions, and the privacy
 * consent, and each step calls the next from its dialog or listener callback. Next it fetches the
 * intro settings from the server, sets the login flag and the download folder, and may show an
 * uninstall dialog for listed packages and an update popup before moving on. Stored preference
 * flags let later launches skip the steps already agreed to, and a background thread copies
 * library rows from an older "null" folder DB.
 */
package com.elrotec.android.zzangcomic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.andromu.ztcomics.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.elrotec.android.fcm.MyFirebaseMessagingService;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.message.IntroResMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalNullDBClass;
import com.elrotec.android.zzangcomic.ui.PermissionFragmentDialog;
import com.elrotec.android.zzangcomic.ui.PrivacyFragmentDialog;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.CommonUtil;
import com.elrotec.android.zzangcomic.util.FileUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.message.NovelResMessage;
import com.prilatia.master.BuildConfig;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for the referrer client started in onCreate, so the launch flow resumes
 * from onInstallReferrerSetupFinished on first launch.
 */
public class ZzangIntroActivity extends AppCompatActivity implements InstallReferrerStateListener {
    public static final String TAG = ZzangIntroActivity.class.getSimpleName();
    /**
     * Delay in milliseconds that moveZzangMain waits before starting the main screen.
     */
    private static final int WAIT_TIME = 800;
    /**
     * Request code passed with the uninstall screen; onActivityResult matches it to run the
     * package check again.
     */
    private final int INTENT_APPDELETE = 0;
    /**
     * Target intent for ZzangMainActivity; onCreate, the referrer callback and the intro response
     * all add data or extras to this same object, so replacing it (as the offline path and onError
     * do) drops what was added before.
     */
    private Intent intent;
    private InstallReferrerClient referrerClient;
    /**
     * Id from the intro response after decoding and trimming, compared with shareId to set
     * loginFlag; both start as "", which matters when neither gets filled.
     */
    private String apiId = "";
    private String shareId = "";
    /**
     * Set once the update popup has opened the browser; onResume then continues to the main screen
     * when the user comes back.
     */
    private boolean linkMove = false;
    /**
     * Kept so onActivityResult can run the package check again with the same response after the
     * uninstall screen closes.
     */
    private IntroResMessage introResMessage;

    /**
     * Holds the intro request subscription so onDestroy can cancel it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Created first so link data and the referrer extra can be attached before the intro
        // response arrives.
        intent = new Intent(this, ZzangMainActivity.class); // 연결용
        if (getIntent() != null) {
            String linkType = getIntent().getStringExtra("linkType");// : (string) 링크의 구분 -> pageLink
            String linkUrl = getIntent().getStringExtra("linkUrl");// : (string) 이동할 주소
            if (BuildConfig.LOGING) LogUtil.d("onCreate::linkType=" + linkType);
            if (BuildConfig.LOGING) LogUtil.d("onCreate::linkUrl=" + linkUrl);
            if (linkType != null && linkUrl != null) {
                Uri fcmUri = null;
                if (!TextUtils.isEmpty(linkType) && linkType.equalsIgnoreCase("pageLink")) {
                    fcmUri = Uri.parse("com.elrotec.zzang://gcm.asp?url=" + linkUrl);
                } else {
                    // Spaces are removed before the length check, so a url made only of spaces
                    // counts as empty.
                    if ((linkUrl.trim().replace(" ", "")).length() < 1) {
                        fcmUri = Uri.parse("com.elrotec.zzang://gcm.asp?url=");
                    } else {
                        fcmUri = Uri.parse(linkUrl);
                    }
                }
                if (BuildConfig.LOGING) LogUtil.d("onCreate::fcmUri=" + fcmUri);
                if (fcmUri != null) intent.setData(fcmUri);
            }
        }
        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.layout_main);
        layoutMain.setBackgroundColor(Color.parseColor("#1f8de6"));
        TextView textViewMarketVersion = findViewById(R.id.label_market_version);
        textViewMarketVersion.setText("v" + AndroidUtil.getPackageVersion(this));
        TextView textViewMarket_name = findViewById(R.id.market_name);
        // Three market codes get display names; any other code is shown unchanged.
        String strMarketName = ZzangApp.CURRENT_MARKET;
        if (strMarketName.equalsIgnoreCase("LGU")) {
            strMarketName = "LG";
        } else if (strMarketName.equalsIgnoreCase("SSAPP")) {
            strMarketName = "S-APP";
        } else if (strMarketName.equalsIgnoreCase("NAVER")) {
            strMarketName = "NSTORE";
        }
        textViewMarket_name.setText(strMarketName);

        // 저장된 UserId, UserPw를 확인한다.
        SharedPreferences pref = getSharedPreferences("statCheck", 0);
        String mids = pref.getString("mids", "");
        String pid = pref.getString("pid", "");
        // The password is masked in the log; the output only shows whether one is stored.
        LogUtil.i(TAG, "userId : " + mids);
        LogUtil.i(TAG, "userPw : " + (TextUtils.isEmpty(pid) ? "" : "****"));

        // The referrer is queried only while this flag is empty, which is the first launch; in
        // that case the flow continues from onInstallReferrerSetupFinished instead of calling
        // permissionAction here.
        if (TextUtils.isEmpty(StringUtils.getAppPreferences(this, "SP_KEY_INSTALLREFERRER_YN")) == true) {
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(this);
            // Stored before any result arrives, so a failed or unsupported referrer lookup is not
            // retried on later launches.
            StringUtils.setAppPreferences(this, "SP_KEY_INSTALLREFERRER_YN", "Y");
        } else {
            permissionAction();
        }
        // A pushId extra is reported to the server once, without waiting for the answer; the
        // response is only logged.
        if (getIntent() != null && getIntent().hasExtra("pushId")) {
            String pushId = getIntent().getStringExtra("pushId");
            if (BuildConfig.LOGING) LogUtil.d("IntroActivity", "onCreate::pushId = " + pushId);
            if (pushId != null && !pushId.isEmpty()) {
                // The shared network manager is closed and then fetched with api_app_base2;
                // startNetworkThread does the same close-then-get with api_app_base1 for the intro
                // request.
                RetrofitNetworkManager.close();
                RetrofitNetworkManager network = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base2), false);
                Call<ResponseBody> call = network.requestGetFcmConnect(pushId);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LogUtil.d("IntroActivity", "requestGetFcmConnect response.isSuccessful() = " + response.isSuccessful());
                    }

                    // A failed report is ignored; the launch flow does not depend on it.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after the update popup opened a browser; returning here forwards to the main
        // screen with the prepared intent.
        if (linkMove) {
            moveZzangMain(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the intro request if the activity is destroyed before it answers, so its
        // callbacks do not run against a finished activity.
        if (!compositeDisposable.isDisposed()) compositeDisposable.dispose();
        // The referrer client exists only on the launch that created it, so the null check covers
        // every later launch.
        if (referrerClient != null) referrerClient.endConnection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for the uninstall screen whatever resultCode is, because the check looks at what is
        // installed now: a package still present shows the dialog again, otherwise the flow goes
        // on to the update popup.
        if (requestCode == INTENT_APPDELETE) {
            deleteAppPopup(introResMessage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the permission guide dialog until the user agrees once. Cancel closes the activity;
     * consent continues with startAction and stores "Y" so later launches skip the dialog.
     */
    private void permissionAction() {
        String strSPKeyPermissionConsentYN = StringUtils.getAppPreferences(this, "SP_KEY_PERMISSION_CONSENT_YN");
        // Only a stored "Y" (any case) skips the dialog; an empty or any other value shows it.
        if (TextUtils.isEmpty(strSPKeyPermissionConsentYN) == false && strSPKeyPermissionConsentYN.equalsIgnoreCase("Y")) {
            startAction();
        } else {
            PermissionFragmentDialog permissionDialog = PermissionFragmentDialog.getInstance();
            permissionDialog.show(getSupportFragmentManager(), PermissionFragmentDialog.TAG);
            permissionDialog.setDialogPermissionButtonEvent(new PermissionFragmentDialog.OnPermissionButtonEvent() {
                @Override
                public void OnCancleButtonEvent() {
                    finish();
                }

                @Override
                public void OnConsentButtonEvent() {
                    startAction();
                    StringUtils.setAppPreferences(ZzangIntroActivity.this, "SP_KEY_PERMISSION_CONSENT_YN", "Y");
                }
            });
        }
    }

    /**
     * Runs the old-library migration first, then shows the privacy dialog unless "Y" was stored;
     * the consent callback calls introStartNetwork either directly or from the token and
     * registration callbacks.
     */
    private void privacyAction() {
        dbSynchronizationnull(); // 저장소 권한이 정해진 뒤, 인트로 호출 전에 이전 "null" 폴더 서재를 옮긴다.
        String strSPKeyPrivacyYN = StringUtils.getAppPreferences(this, "SP_KEY_PRIVACY_YN");
        if (TextUtils.isEmpty(strSPKeyPrivacyYN) == false && strSPKeyPrivacyYN.equalsIgnoreCase("Y")) {
            introStartNetwork();
        } else {
            PrivacyFragmentDialog privacyDialog = PrivacyFragmentDialog.getInstance();
            privacyDialog.show(getSupportFragmentManager(), PrivacyFragmentDialog.TAG);
            privacyDialog.setDialogPrivacyConsent(new PrivacyFragmentDialog.OnPrivacyConsent() {
                @Override
                public void OnCompletePrivacyConsent(boolean isPushYn) {
                    // Consent is stored before the push choice is handled, so it stays recorded
                    // even if the token fetch fails.
                    StringUtils.setAppPreferences(ZzangIntroActivity.this, "SP_KEY_PRIVACY_YN", "Y");
                    // With push accepted, introStartNetwork runs after the registration request
                    // either succeeds or fails, or at once when the token task itself fails.
                    if (isPushYn == true) {
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    introStartNetwork();
                                    return;
                                }
                                // Get new FCM registration token
                                String token = task.getResult();
                                LogUtil.d(TAG, "OnCompletePrivacyConsent::token = " + token);
                                // The advertising id is sent together with the token to the
                                // registration call.
                                String strAdvertisingId = ZzangApp.getGoogleAID(ZzangIntroActivity.this);
                                Callback callback = new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        LogUtil.d("requestPostFCMRegister response.isSuccessful() = " + response.isSuccessful());
                                        // The flag becomes "Y" on any HTTP response, successful or
                                        // not; only a transport failure leaves it unset.
                                        StringUtils.setAppPreferences(ZzangIntroActivity.this, "SharedPreferences_key_GCM_YN", "Y");
                                        introStartNetwork();
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        introStartNetwork();
                                    }
                                };
                                MyFirebaseMessagingService.sendRegistrationToServer(ZzangIntroActivity.this, strAdvertisingId, token, callback);
                            }
                        });
                    } else {
                        // Declining push stores "N" and goes on at once without requesting a
                        // token.
                        StringUtils.setAppPreferences(ZzangIntroActivity.this, "SharedPreferences_key_GCM_YN", "N");
                        introStartNetwork();
                    }
                }
            });
        }
    }

    /**
     * Android 13 이상에서는 앱 푸시 허용 권한을 먼저 요청한다.
     * 개인정보처리방침 확인
     */
    private void startAction(){
        // TIRAMISU is API 33, the first level where notification permission is requested at
        // runtime here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestOptionalPermission(); // 안드로이드 13이상부터 푸시 권한 필요
        } else {  // 안드로이드 13 미만에서는 반드시 필요한 권한으로, 바로 개인정보처리방침 확인하고 다음으로갑니다.
            requestObligatoryPermissionNPrivacyAction();
        }
    }
    /**
     *  안드로이드 13이상에서 추가해야 되는 선택적인 권한입니다.
     */
    private void requestOptionalPermission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                LogUtil.d("requestOptionalPermission::Permission onPermissionGranted");
                requestObligatoryPermissionNPrivacyAction(); // 권한 허용했던 거부했던 다음으로 바로갑니다.
            }
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                LogUtil.d("requestOptionalPermission::Permission Denied\n" + deniedPermissions.toString());
                requestObligatoryPermissionNPrivacyAction(); // 권한 허용했던 거부했던 다음으로 바로갑니다.
            }
        };
        // The result arrives later through permissionListener, so nothing after check() can rely
        // on the user's answer.
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
                .check();
    }
    /**
     * 전화번호 권한이 없으면 안내 팝업을 띄운 뒤 권한을 요청하고, 결과와 상관없이 개인정보처리방침 확인으로 넘어간다.
     */
    private void requestObligatoryPermissionNPrivacyAction() {
        boolean isPhonePermitted = true;
        // From API 30 (R) READ_PHONE_NUMBERS is checked, below it READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // checkSelfPermission returns -1 (PackageManager.PERMISSION_DENIED) when the
            // permission is not granted, so the flag is true, and the guide dialog shows, only
            // while the phone permission is missing; a granted permission goes straight to
            // privacyAction.
            isPhonePermitted = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_NUMBERS) == -1) ? true : false;
        } else {
            isPhonePermitted = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == -1) ? true : false;
        }
        if (isPhonePermitted == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ZzangIntroActivity.this);
            // Not cancelable, so the user must press a button; cancel goes to privacyAction
            // directly and OK goes there after the permission request.
            builder.setCancelable(false);
            builder.setTitle(R.string.label_permission_phone_confirm);
            builder.setMessage(R.string.string_permissions_phone_popup_text);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    privacyAction();
                }
            });
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String[] permissions;
                    String permissionDeniedMessage;
                    // On API 33 and up only the phone-number permission is requested; below that
                    // the storage read and write permissions are requested with the phone
                    // permission chosen as in the check above, each with its own denial message.
                    if(Build.VERSION.SDK_INT>=33){
                        permissions=new String[]{android.Manifest.permission.READ_PHONE_NUMBERS};
                        permissionDeniedMessage=getString(R.string.string_permissions_storage_phone_text_api13_above);
                    } else{ // 안드로이드 13 미만
                        permissions=new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,(Build.VERSION.SDK_INT>= Build.VERSION_CODES.R)?android.Manifest.permission.READ_PHONE_NUMBERS:android.Manifest.permission.READ_PHONE_STATE};
                        permissionDeniedMessage=getString(R.string.string_permissions_storage_phone_text);
                    }
                    // The denial screen offers a settings button; whatever the result,
                    // permissionlistener moves on to privacyAction.
                    TedPermission.create()
                            .setPermissionListener(permissionlistener)
                            .setDeniedTitle(R.string.app_name)
                            .setDeniedCloseButtonText(R.string.label_permission_cancel)
                            .setGotoSettingButtonText(R.string.label_permission_confirm)
                            .setDeniedMessage(permissionDeniedMessage)
                            .setPermissions(permissions)
                            .check();
                }
            });
            builder.show();
        } else {
            privacyAction();
        }
    }

    /**
     * Shared by the obligatory request; grant and denial both call privacyAction, so refusing
     * storage or phone access does not stop the launch.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            privacyAction();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            privacyAction();
        }
    };

    private void introStartNetwork() {
        NetworkInfo.State networkState = AndroidUtil.getNetworkState(this);
        // Only a state of UNKNOWN from AndroidUtil.getNetworkState counts as offline; any other
        // State value goes on to the server request.
        if (networkState != NetworkInfo.State.UNKNOWN) {
            LogUtil.d("네트워크에 연결되어있다.");
            startNetworkThread();
        } else {
            LogUtil.d("네트워크에 연결되어 있지 않다.");
            // The offline path uses a new Intent with goMyLibrary, so link data and the referrer
            // extra from the old intent are not passed.
            intent = new Intent(ZzangIntroActivity.this, ZzangMainActivity.class);
            intent.putExtra("goMyLibrary", true);
            moveZzangMain(intent);
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper; after WAIT_TIME (800 ms) it
     * starts the given intent and finishes this activity.
     */
    public void moveZzangMain(final Intent intent) {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        startActivity(intent);
                        // Finishing removes the intro screen from the back stack, so back from the
                        // main screen does not return here.
                        finish();
                    }
                }, WAIT_TIME);
    }

    /**
     * While ZzangApp.googleAID is empty this reposts itself every 200 ms with no retry limit, and
     * builds the request only once the id is there.
     */
    private void startNetworkThread() {
        if (TextUtils.isEmpty(ZzangApp.googleAID) == true) {//구글 AdvertidingId 를 적용하기 위해서 Handler사용.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNetworkThread();
                }
            }, 200);
            return;
        }

        ZzangApp.getGoogleAID(this); // 아이디를 받았으니 user agent 를 만든다
        boolean isDRM = false;
        String packageName = AndroidUtil.getPackageName(this);
        // DRM mode is turned on only for this one package name; any other package uses the plain
        // client.
        if (packageName.equalsIgnoreCase("com.toon.ladymanga.z141208")) {
            isDRM = true;
        }
        RetrofitNetworkManager.close();
        RetrofitNetworkManager network = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base1), isDRM);
        // onNext handles the intro response; any exception thrown inside it is routed to onError,
        // which still moves to the main screen.
        compositeDisposable.add(network.requestGetToonDefalt().subscribeWith(new ResourceSubscriber<IntroResMessage>() {
            @Override
            public void onNext(IntroResMessage object) {
                LogUtil.d("object = " + object.toString());
                // The catch below turns any failure while reading the response, such as a null
                // login type or a too-short decoded id, into the same fallback as a network error.
                try {
                    LogUtil.d("object.toString() = " + object.toString());
                    ZzangIntroActivity.this.introResMessage = object;
                    try {
                        // Review "Y" selects the text folder name; any other value selects the
                        // normal folder and deletes a leftover text folder from external storage.
                        // A SecurityException there is only logged, and the login handling still
                        // runs.
                        if (ZzangIntroActivity.this.introResMessage.getReview() != null && ZzangIntroActivity.this.introResMessage.getReview().equalsIgnoreCase("Y")) {
                            ZzangApp.setFileFolder(getString(R.string.app_text_folder_name));
                        } else {
                            ZzangApp.setFileFolder(getString(R.string.app_folder_name));
                            File downloadMediaCheckFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_text_folder_name));
                            if (downloadMediaCheckFolder.exists()) {
                                FileUtil.deleteFolder(downloadMediaCheckFolder);
                            }
                        }
                    } catch (SecurityException e) {
                        LogUtil.e(e);
                    }

                    LogUtil.d(TAG, "introResMessage : " + ZzangIntroActivity.this.introResMessage.toString());
                    //자동로그인 관련
                    if (ZzangIntroActivity.this.introResMessage.getLoginType().equals("Y")) {
                        if (ZzangIntroActivity.this.introResMessage.getUserId() != null && ZzangIntroActivity.this.introResMessage.getUserId().equals("") == false) {
                            apiId = StringUtils.idDecode(ZzangIntroActivity.this.introResMessage.getUserId(), getString(R.string.security_decode));

                            LogUtil.d(TAG, "apiId : " + apiId);
                            // Two characters are cut from each end of the decoded id, so
                            // "xxUSERyy" becomes "USER". A decoded value shorter than four
                            // characters makes substring throw, which ends in onError.
                            apiId = apiId.substring(0, apiId.length() - 2); // id 뒤 2자리 삭제
                            apiId = apiId.substring(2); // id 앞 2자리 삭제
                        }

                        SharedPreferences pref = getSharedPreferences("statCheck", 0);
                        String mids = pref.getString("mids", "");
                        String pid = pref.getString("pid", "");
                        LogUtil.i(TAG, "userId : " + mids);
                        LogUtil.i(TAG, "userPw : " + (TextUtils.isEmpty(pid) ? "" : "****"));

                        // The stored id goes through the same decode and trim, so both sides are
                        // compared in the same form.
                        if (!TextUtils.isEmpty(mids)) {
                            shareId = StringUtils.idDecode(mids, getString(R.string.security_decode));
                            shareId = shareId.substring(0, shareId.length() - 2); // id 뒤 2자리 삭제
                            shareId = shareId.substring(2); // id 앞 2자리 삭제
                        }

                        // Both ids start as "", so when the server sends no id and nothing is
                        // stored they match and loginFlag becomes "Y".
                        if (apiId.equals(shareId)) { // User localstorage 와 shared 와 같으면 로그인
                            intent.putExtra("loginFlag", "Y");
                        } else {
                            intent.putExtra("loginFlag", "N");
                        }
                        // The raw server id (not the decoded apiId) and the stored password go to
                        // the main screen with midx and the whole response.
                        intent.putExtra("userId", ZzangIntroActivity.this.introResMessage.getUserId());
                        intent.putExtra("userPw", pid);
                        intent.putExtra("midx", ZzangIntroActivity.this.introResMessage.getMidx());
                        intent.putExtra("introResMessage", introResMessage);
                    } else { //자동로그인 안되는 경우 무조건 강제 로그인.
                        intent.putExtra("loginFlag", "Y");
                        intent.putExtra("introResMessage", introResMessage);
                    }
                    // The login extras are on the intent now; the package check and the update
                    // popup decide when moveZzangMain runs.
                    deleteAppPopup(introResMessage);
                } catch (Throwable e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (BuildConfig.LOGING) LogUtil.e(t.toString());
                // Builds a fresh intent with loginFlag "N" and empty credentials, so link data and
                // the referrer extra from onCreate are not passed.
                Intent intent = new Intent(ZzangIntroActivity.this, ZzangMainActivity.class);
                intent.putExtra("loginFlag", "N");
                intent.putExtra("userId", "");
                intent.putExtra("userPw", "");
                intent.putExtra("midx", "");
                moveZzangMain(intent);
            }

            @Override
            public void onComplete() {
            }
        }));

    }

    /**
     * Shows an uninstall dialog for the first listed package that is installed and returns; with
     * no listed package installed, or an empty list, it goes on to showVersionUpdatePopup.
     * Example: "a,b" with only b installed shows the dialog for b.
     */
    private void deleteAppPopup(IntroResMessage object) {
        if (object.getDeletePakage() != null && object.getDeletePakage().equals("") == false) {
            String[] deletePackageName = object.getDeletePakage().split(",");
            for (final String pakage : deletePackageName) {
                boolean isInstalledApp = AndroidUtil.isPackageInstalled(this, pakage);
                if (isInstalledApp == true) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    TextView titleAlert = AndroidUtil.getAlertTitleView(this, null);
                    if (titleAlert != null) {
                        builder.setCustomTitle(titleAlert);
                    } else {
                        builder.setTitle(getString(R.string.dialog_default_title_text));
                    }
                    builder.setMessage("이전 버전의 어플이 설치되어 있습니다.\n메모리 최적화를 위해 이전 버전의 어플은 삭제후 이용해주세요.\n어플 삭제 페이지로 이동합니다.");
                    builder.setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Uri packageUri = Uri.fromParts("package", pakage, null);
                                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                                // The result comes back in onActivityResult with INTENT_APPDELETE,
                                // which runs this check again; if the uninstall screen cannot be
                                // opened the flow moves on to the update popup.
                                startActivityForResult(uninstallIntent, INTENT_APPDELETE);
                            } catch (Exception e) {
                                showVersionUpdatePopup(object);
                            }
                        }
                    });
                    // Later skips uninstalling on this launch and goes on to the update popup.
                    builder.setNegativeButton(R.string.label_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showVersionUpdatePopup(object);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);//[*] 바깥 부분 선택 안되도록
                    alert.setOnKeyListener(new DialogInterface.OnKeyListener() {//[*] 뒤로가기 버튼 누르면 다이얼로그를 닫고 종료
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            // Only ACTION_DOWN is acted on, so one back press dismisses and
                            // finishes once and the matching ACTION_UP passes through.
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                                arg0.dismiss();
                                finish();
                                return true;
                            }
                            return false;
                        }
                    });
                    alert.show();
                    return;
                }
            }
        }
        showVersionUpdatePopup(object);
    }

    private void showVersionUpdatePopup(IntroResMessage object) {
        // popupType "Y" enables the notice; any other value goes straight to the main screen. Any
        // exception inside the try, such as a bad popupTime, skips the popup and moves on.
        if (object.getPopupType().equalsIgnoreCase("Y") == true) {
            try {
                //업데이트 팝업창 (수신API) 시간 간격을 구한다.
                int updateTimeInterval = 24 / Integer.valueOf(object.getPopupTime()); // 24시간을 사용자가 지정한 시간으로 나누어서 주기를 만든다.
                boolean isPopup = true;

                //사용자가 이미 팝업창을 본경우 popupTime(수신API) 기준의 시간만큼 지났는지 구한다.
                if (StringUtils.getAppPreferences(this, "SharedPreferences_key_Intro_LastTime") != null && StringUtils.getAppPreferences(this, "SharedPreferences_key_Intro_LastTime").equals("") == false) {
                    long diffMidnight = 0;
                    if ((diffMidnight = StringUtils.diffOfDate(StringUtils.getAppPreferences(this, "SharedPreferences_key_Intro_LastTime"))) <= 0) {
                        long diffTime = 0;
                        if ((diffTime = StringUtils.diffOfTime(StringUtils.getAppPreferences(this, "SharedPreferences_key_Intro_LastTime"))) < updateTimeInterval) {
                            isPopup = false;
                        }
                    }
                }

                if (isPopup == false) { //targeting 시간에서 걸리지 않으면 창이 안나온다.
                    moveZzangMain(intent);
                } else {
                    // A null url or message becomes "", so the "-1" checks below cannot throw.
                    String strPopupUrl = object.getUrl() == null ? "" : object.getUrl();
                    String strPopupMessage = object.getPopupMessage() == null ? "" : object.getPopupMessage();
                    // A "-1" in either the message or the url skips the popup and goes straight
                    // on.
                    if (strPopupMessage.equalsIgnoreCase("-1") || strPopupUrl.equalsIgnoreCase("-1")) {
                        moveZzangMain(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        TextView titleAlert = AndroidUtil.getAlertTitleView(this, getString(R.string.message_popup_title));
                        if (titleAlert != null) {
                            builder.setCustomTitle(titleAlert);
                        } else {
                            builder.setTitle(getString(R.string.message_popup_title));
                        }
                        builder.setMessage(strPopupMessage);
                        // Not cancelable; the back key handler below finishes the activity instead
                        // of moving on.
                        builder.setCancelable(false);

                        builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    CommonUtil.callBrowser(ZzangIntroActivity.this, strPopupUrl);
                                    // The main screen is not started here; onResume does it when
                                    // the user comes back from the browser.
                                    linkMove = true;
                                } catch (Exception e1) {
                                    moveZzangMain(intent); // 에러처리
                                }
                            }
                        });
                        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                moveZzangMain(intent);
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { //[*] 뒤로가기 버튼 누르면 다이얼로그를 닫고 종료
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                                    arg0.dismiss();
                                    finish();
                                    return true;
                                }
                                return false;
                            }
                        });
                        alertDialog.show();

                        // The time is stored when the dialog is shown, not when a button is
                        // pressed, so the interval counts from display.
                        StringUtils.setAppPreferences(this, "SharedPreferences_key_Intro_LastTime", StringUtils.getNowDateTime()); //사용자가 팝업창 본 시간을 기록한다.
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                moveZzangMain(intent);
            }

        } else {
            moveZzangMain(intent);
        }
    }

    /**
     * Runs on a plain background thread. Type 0 rows are copied as comics and every other type as
     * novels. Each row is inserted one by one into the library DB that the library reads (internal
     * storage from API 29 on, as ZzangApp opens it).
     */
    private void dbSynchronizationStart(final ArrayList<MyLibraryData> arrayMyLibraryData) {
        // The thread is not joined, so the intro flow keeps running while rows are copied.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d("1111 arrayMyLibraryData = " + arrayMyLibraryData.toString());
                    for (int i = 0; arrayMyLibraryData.size() > i; i++) {
                        if (arrayMyLibraryData.get(i).getType() == 0) {//만화
                            ComicResMessage obj = new ComicResMessage();
                            // Numeric row fields are turned into strings with "" + because these
                            // setters take strings.
                            obj.setComicIdx("" + arrayMyLibraryData.get(i).getCidx());
                            obj.setVolumeIdx("" + arrayMyLibraryData.get(i).getVidx());
                            obj.setCartoonGenreIdx("" + arrayMyLibraryData.get(i).getGidx());
                            obj.setTitle(arrayMyLibraryData.get(i).getTitle());
                            obj.setTitleSub(arrayMyLibraryData.get(i).getTitleSub());
                            obj.setVolumeNum(arrayMyLibraryData.get(i).getVolumeNum());
                            obj.setDefaultUrl(arrayMyLibraryData.get(i).getDefaultUrl());
                            obj.setAgencyCompanyIdx("" + arrayMyLibraryData.get(i).getAgencyCompanyIdx());
                            obj.setLicenseCompanyIdx("" + arrayMyLibraryData.get(i).getLicenseCompanyIdx());
                            obj.setStartCut("" + arrayMyLibraryData.get(i).getStartCut());
                            obj.setEndCut("" + arrayMyLibraryData.get(i).getEndCut());
                            obj.setImgFormat(arrayMyLibraryData.get(i).getFileFormat());
                            obj.setWriterDoc(arrayMyLibraryData.get(i).getWriterDoc());
                            obj.setWriterImg(arrayMyLibraryData.get(i).getWriterImg());
                            obj.setTasterPage("" + arrayMyLibraryData.get(i).getTasterPage());
                            obj.setViewerType(arrayMyLibraryData.get(i).getViewerType());
                            obj.setBeforVolumeIdx("" + arrayMyLibraryData.get(i).getBeforVolumeIdx());
                            obj.setBeforFreeYn(arrayMyLibraryData.get(i).getBeforFreeYn());
                            obj.setBeforPrice(arrayMyLibraryData.get(i).getBeforPrice());
                            obj.setBeforBuyYn(arrayMyLibraryData.get(i).getBeforBuyYn());
                            obj.setAfterVolumeIdx("" + arrayMyLibraryData.get(i).getAfterVolumeIdx());
                            obj.setAfterFreeYn(arrayMyLibraryData.get(i).getAfterFreeYn());
                            obj.setAfterPrice(arrayMyLibraryData.get(i).getAfterPrice());
                            obj.setAfterBuyYn(arrayMyLibraryData.get(i).getAfterBuyYn());
                            obj.setDownloadCount("" + arrayMyLibraryData.get(i).getDownloadCount());
                            obj.setDownloadRegDate(arrayMyLibraryData.get(i).getDownloadRegDate());
                            obj.setDownloadAppDate(arrayMyLibraryData.get(i).getDownloadAppDate());
                            obj.setDownloadEndDate(arrayMyLibraryData.get(i).getDownloadEndDate());
                            obj.setMonthlyYn(arrayMyLibraryData.get(i).getMonthlyYn());//월간구매 여부
                            obj.setThumbnailUrl(arrayMyLibraryData.get(i).getThumbnailUrl());//썸네일 이미지 주소
                            obj.setMagazineYn(arrayMyLibraryData.get(i).getMagazineYn());

                            MyLibraryExternalDBClass.getInstance(ZzangIntroActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT((ComicResMessage) obj);
                        } else {//소설
                            NovelResMessage obj = new NovelResMessage();
                            obj.setNovelIdx("" + arrayMyLibraryData.get(i).getCidx());
                            obj.setVolumeIdx("" + arrayMyLibraryData.get(i).getVidx());
                            obj.setTitle(arrayMyLibraryData.get(i).getTitle());
                            obj.setTitleSub(arrayMyLibraryData.get(i).getTitleSub());
                            obj.setVolumeNum(arrayMyLibraryData.get(i).getVolumeNum());
                            // The novel writer name comes from the row's writerDoc field.
                            obj.setWriterName(arrayMyLibraryData.get(i).getWriterDoc());
                            obj.setGenreName(arrayMyLibraryData.get(i).getGenreName());
                            obj.setSubGenreName(arrayMyLibraryData.get(i).getSubGenreName());
                            obj.setDefaultUrl(arrayMyLibraryData.get(i).getDefaultUrl());
                            obj.setFileName(arrayMyLibraryData.get(i).getFileName());
                            obj.setFileFormat(arrayMyLibraryData.get(i).getFileFormat());
                            obj.setasterPage("" + arrayMyLibraryData.get(i).getTasterPage());
                            obj.setAgencyName(arrayMyLibraryData.get(i).getAgencyName());
                            obj.setAdultYn(arrayMyLibraryData.get(i).getAdultYN());
                            obj.setBeforVolumeIdx("" + arrayMyLibraryData.get(i).getBeforVolumeIdx());
                            obj.setBeforFreeYn(arrayMyLibraryData.get(i).getBeforFreeYn());
                            obj.setBeforPrice(arrayMyLibraryData.get(i).getBeforPrice());
                            obj.setBeforBuyYn(arrayMyLibraryData.get(i).getBeforBuyYn());
                            obj.setAfterVolumeIdx("" + arrayMyLibraryData.get(i).getAfterVolumeIdx());
                            obj.setAfterFreeYn(arrayMyLibraryData.get(i).getAfterFreeYn());
                            obj.setAfterPrice(arrayMyLibraryData.get(i).getAfterPrice());
                            obj.setAfterBuyYn(arrayMyLibraryData.get(i).getAfterBuyYn());
                            obj.setDownloadRegDate(arrayMyLibraryData.get(i).getDownloadRegDate());
                            obj.setDownloadAppDate(arrayMyLibraryData.get(i).getDownloadAppDate());
                            obj.setDownloadEndDate(arrayMyLibraryData.get(i).getDownloadEndDate());
                            obj.setThumbnailUrl(arrayMyLibraryData.get(i).getThumbnailUrl());//썸네일 이미지 주소
                            MyLibraryExternalDBClass.getInstance(ZzangIntroActivity.this, ZzangApp.isInternalStorageMode()).iMyLibraryT((NovelResMessage) obj);
                        }
                    }
                    // Reached only after every row is inserted; an exception skips it, so the old
                    // file stays and dbSynchronizationnull copies the rows again on the next pass.
                    FileUtil.deleteFolder(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "null"));
                } catch (Exception e) {
                    LogUtil.e("DB 오픈 실패");
                }
            }
        }).start();
    }

    /**
     * 외부 저장소 "null" 폴더에 이전 DB가 있으면 그 내용을 동기화한다.
     */
    private void dbSynchronizationnull() {
        try {
            // Runs only when the old DB file exists under the external "null" folder, and copies
            // rows only when sMyLibrary returns at least one.
            if (FileUtil.exists(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "null" + File.separator + ".MED.zzngd")) {
                ArrayList<MyLibraryData> list = MyLibraryExternalNullDBClass.getInstance(ZzangIntroActivity.this).sMyLibrary(-1, 0, null, null);
                if (list.size() > 0) {
                    dbSynchronizationStart(list);
                }
            }
        } catch (Exception e) {
            // Storage or DB errors are only logged, so privacyAction still continues to the
            // privacy step.
            LogUtil.e("DB 오픈 실패");
        }
    }

    /**
     * Called once the referrer connection is set up; the OK, FEATURE_NOT_SUPPORTED and
     * SERVICE_UNAVAILABLE cases each continue the launch with permissionAction.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established.
                try {
                    // The click and install times are only logged; only the referrer URL goes on
                    // the main intent, as INTENT_INSTALL_REFERRER.
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();
                    long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    long appInstallTime = response.getInstallBeginTimestampSeconds();
                    LogUtil.d("onInstallReferrerSetupFinished referrerUrl = " + referrerUrl);
                    LogUtil.d("onInstallReferrerSetupFinished referrerClickTime = " + referrerClickTime);
                    LogUtil.d("onInstallReferrerSetupFinished appInstallTime = " + appInstallTime);
                    intent.putExtra("INTENT_INSTALL_REFERRER", referrerUrl);
                    permissionAction();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                permissionAction();
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection couldn't be established.
                permissionAction();
                break;
        }
    }

    /**
     * Empty: the referrer is read once in the setup callback, so a later disconnect does not
     * affect the launch flow.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }
}
