/*
 * The application class and a set of static helpers that hold per-process state. At creation it
 * reads the market name and starts resolving an advertising identifier in the background. The user
 * agent is built only on a later getGoogleAID call after that identifier has arrived, so it stays
 * null until then. The helpers also encrypt and decrypt phone and device values with the resource
 * key and IV, and keep the nickname, scroll mode and login values in shared preferences, caching
 * some of them in static fields. Library deletion removes the database row first and deletes the
 * matching files only if that succeeded.
 */
package com.elrotec.android.zzangcomic;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.andromu.ztcomics.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.elrotec.android.fcm.MyFirebaseMessagingService;
import com.elrotec.android.zzangcomic.message.LoginResMessage;
import com.elrotec.android.zzangcomic.object.data.MyLibraryData;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.security.StringEncrypter;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.FileUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * All fields are static, so every caller in the process shares these values, whichever Context it
 * passes in.
 */
public class ZzangApp extends MultiDexApplication {

    public static final String TAG = "ZzangApp";
    public static final String FILESAVEFORMAT = "zzang";

    private static final String PREFERENCE_NAME = "zzangcomic_preference";
    private static final String PREFERENCE_KEY_NICK_NAME = "NICK_NAME";

    /**
     * Kept by getPhoneNum when AndroidUtil.getPhoneNum throws a SecurityException; other
     * exceptions give an empty string instead.
     */
    private static final String DEFAULT_DEVICEID_CTN = "01199999999";
    /**
     * Null until makeUserAgent succeeds once; after that it is never rebuilt, even if googleAID
     * later changes.
     */
    public static String userAgent;
    /**
     * Written only by setGoogleAID, from the background lookup's onPostExecute; it becomes null
     * when that lookup fails.
     */
    public static String googleAID;
    /**
     * Read by makeUserAgent, so it must be assigned in onCreate before any user agent is built.
     */
    public static String CURRENT_MARKET;
    private static String fileFolder;
    public static String reviewToDetailWebViewReloadId;
    /**
     * Cache filled by getLocalUserInfo and refreshed after every save or clear of the login
     * preferences.
     */
    private static LoginResMessage localLoginResMessage;
    private static String nickName;

    @Override
    public void onCreate() {
        // Runs before the identifier lookup and before super.onCreate, so the market name is ready
        // for any later user agent build.
        CURRENT_MARKET = getString(R.string.market_name);

        LogUtil.d(TAG, "onCreate getGoogleAID 호출");
        // In a fresh process googleAID is empty, so this only starts the background task; the
        // return value is not used.
        getGoogleAID(getApplicationContext());

        super.onCreate();
    }

    /**
     * Returns the AndroidUtil value on success, the default constant on SecurityException, or ""
     * on any other exception.
     */
    public static String getPhoneNum(Context mContext) {
        String phoneNum = DEFAULT_DEVICEID_CTN;
        try {
            phoneNum = AndroidUtil.getPhoneNum(mContext);
        } catch (SecurityException e) {
        } catch (Exception e) {
            LogUtil.e(e);
            phoneNum = "";
        }
        LogUtil.d(TAG, "phoneNum = " + phoneNum);
        return phoneNum;
    }

    public static String getEnctypedPhoneNum(Context context, boolean isUrl) {
        try {
            String src = getPhoneNum(context);
            // Only "" short-circuits here; the default constant is non-empty and gets encrypted
            // like a real number.
            if (TextUtils.isEmpty(src)) {
                return "";
            }
            String key = context.getString(R.string.security_key);
            String iv = context.getString(R.string.security_iv);
            String encryptStr = new StringEncrypter(key, iv).encrypt(src);
            LogUtil.d(TAG, "phoneNum encrypter = " + encryptStr);
            // With isUrl, characters reserved in URLs are percent-encoded as UTF-8 so the value
            // can go into a query string.
            if (isUrl) {
                encryptStr = URLEncoder.encode(encryptStr, "UTF-8");
            }
            return encryptStr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null argument is decrypted as "", and a decryption failure is logged and returns "".
     */
    public static String getDecryptDeviceId(Context context, String enctype) {
        enctype = (enctype != null) ? enctype : "";
        String retStr = "";
        String key = context.getString(R.string.security_key);
        String iv = context.getString(R.string.security_iv);
        try {
            StringEncrypter encrypter = new StringEncrypter(key, iv);
            retStr = encrypter.decrypt(enctype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Uses the same key and IV as getDecryptDeviceId and handles null input and failure the same
     * way.
     */
    public static String getDecryptPhoneNum(Context context, String enctype) {
        enctype = (enctype != null) ? enctype : "";
        String retStr = "";
        String key = context.getString(R.string.security_key);
        String iv = context.getString(R.string.security_iv);
        try {
            StringEncrypter encrypter = new StringEncrypter(key, iv);
            retStr = encrypter.decrypt(enctype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;

    }

    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Builds "appflag=Y;package=P;market=M;app_version=V;device_id=A;ctn=C;simple_join=S;" once,
     * only while userAgent is empty. If anything throws, userAgent stays empty and the next
     * getGoogleAID call with a known id tries again.
     */
    private static void makeUserAgent(Context context) {
        String simpleJoin = "";
        if (TextUtils.isEmpty(userAgent)) {
            StringBuilder builder = new StringBuilder();
            builder.append("appflag=Y;package=");
            try {
                String version = AndroidUtil.getPackageVersion(context);
                String market = CURRENT_MARKET;
                String packageName = AndroidUtil.getPackageName(context);
                simpleJoin = StringUtils.getAppPreferences(context, "SharedPreferences_key_SimpleJoin_Phone");
                builder.append(packageName);
                builder.append(";market=");
                builder.append(market);
                builder.append(";app_version=");
                builder.append(version);
                builder.append(";device_id=");
                builder.append(googleAID);
                builder.append(";ctn=");
                // Passes false, so the encrypted number is embedded without URL encoding.
                builder.append(getEnctypedPhoneNum(context, false));
                builder.append(";simple_join=");
                // A null preference is replaced with "" because StringBuilder would otherwise
                // append the text "null".
                if (TextUtils.isEmpty(simpleJoin)) {
                    simpleJoin = "";
                }
                builder.append(simpleJoin);
                builder.append(";");
                LogUtil.d("userAgent = " + builder);
                userAgent = builder.toString();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * The context must be an Activity, because it is cast and finished right after
     * ZzangMainActivity is started with CLEAR_TOP.
     */
    public static void setTaskActivityClearTopk(Context context) {
        Intent respponeIntent = new Intent(context, ZzangMainActivity.class);
        respponeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(respponeIntent);
        ((Activity) context).finish();
    }

    public static String getPreferenceNickName(Context context) {
        // Reading also refreshes the cached nickName field; a missing key gives "".
        nickName = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_KEY_NICK_NAME, "");
        return nickName;
    }

    /**
     * The field is updated at once, while apply() writes the preference to disk asynchronously.
     */
    public static void setPreferenceNickName(Context context, String value) {
        nickName = value;
        SharedPreferences mPref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mPref.edit();
        mEdit.putString(PREFERENCE_KEY_NICK_NAME, nickName);
        mEdit.apply();
    }

    public static String getFileFolder(Context context) {
        // Loaded lazily from the resource unless setFileFolder already stored a non-empty name.
        if (TextUtils.isEmpty(fileFolder)) {
            fileFolder = context.getString(R.string.app_folder_name);
        }

        return fileFolder;
    }

    public static void setFileFolder(String folderName) {
        fileFolder = folderName;
    }

    /**
     * Defaults to "N" and stores that default, so later reads find a value.
     */
    public static String getComicControlTypeScrollYN(Context context) {
        String strSet = StringUtils.getAppPreferences(context, "SharedPreferences_key_Setup_Scroll_YN");
        if (TextUtils.isEmpty(strSet)) {
            strSet = "N";
            StringUtils.setAppPreferences(context, "SharedPreferences_key_Setup_Scroll_YN", "N");
        }
        return strSet;
    }

    public static void setComicControlTypeScrollYN(Context context, String value) {
        StringUtils.setAppPreferences(context, "SharedPreferences_key_Setup_Scroll_YN", value);
    }

    /**
     * Same defaulting rule as the comic setting, under a separate preference key.
     */
    public static String getNovelControlTypeScrollYN(Context context) {
        String strSet = StringUtils.getAppPreferences(context, "SharedPreferences_key_Novel_Setup_Scroll_YN");
        if (TextUtils.isEmpty(strSet)) {
            strSet = "N";
            StringUtils.setAppPreferences(context, "SharedPreferences_key_Novel_Setup_Scroll_YN", "N");
        }
        return strSet;
    }

    public static void setNovelControlTypeScrollYN(Context context, String value) {
        StringUtils.setAppPreferences(context, "SharedPreferences_key_Novel_Setup_Scroll_YN", value);
    }

    /**
     * Each entry goes through delMyLibraryListData, which catches its own errors. An exception
     * from the query itself ends the method silently with nothing deleted.
     */
    public static void setMyLibraryDelAllListData(Context context) {
        try {
            ArrayList<MyLibraryData> allMyLibraryData = MyLibraryExternalDBClass.getInstance(context, isInternalStorageMode()).sAllMyLibrary();
            LogUtil.d("allMyLibraryData = " + allMyLibraryData.toString());
            for (int i = 0; i < allMyLibraryData.size(); i++) {
                delMyLibraryListData(context, allMyLibraryData.get(i));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Same loop as setMyLibraryDelAllListData, but only over the entries returned by
     * sDelMyLibrary.
     */
    public static void setMyLibraryDelListData(Context context) {
        try {
            ArrayList<MyLibraryData> delMyLibraryData = MyLibraryExternalDBClass.getInstance(context, isInternalStorageMode()).sDelMyLibrary();
            LogUtil.d("delMyLibraryData = " + delMyLibraryData.toString());
            for (int i = 0; i < delMyLibraryData.size(); i++) {
                delMyLibraryListData(context, delMyLibraryData.get(i));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the database delete result. File deletion happens only after the row is gone, and
     * its outcome does not change the return value.
     */
    public static boolean delMyLibraryListData(Context context, MyLibraryData libVO) {

        boolean retDbDel = false;
        try {
            // Reads as: API 33 or newer, or both storage permissions granted. Otherwise nothing is
            // deleted and false is returned.
            if (Build.VERSION.SDK_INT >= 33 ||
                    (!(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat
                            .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {

                retDbDel = MyLibraryExternalDBClass.getInstance(context, isInternalStorageMode()).dMyLibrary(libVO.getDbid());
                if (retDbDel) {
                    try {
                        // Files live under the app files directory on API 29 and above, and under
                        // the external storage root below that, matching isInternalStorageMode.
                        String storage = isInternalStorageMode() ? context.getFilesDir().getAbsolutePath() : Environment.getExternalStorageDirectory().getPath();
                        // Type 0 removes a whole volume folder. For example, storage "/s", folder
                        // "f", cidx 7 and volume 3 give "/s/f/7/3/".
                        if (libVO.getType() == 0) {
                            //폴더 삭제
                            String folderPath = storage + "/" + getFileFolder(context) + "/" + libVO.getCidx() + "/" + libVO.getVolumeNum() + "/";
                            FileUtil.deleteFolder(new File(folderPath));
                        } else {
                            //파일 삭제
                            String filePath = "";
                            // Non-epub entries use their stored format as the extension, for
                            // example "/s/f/7/a.pdf". Epub entries use the extension from the
                            // resource string instead.
                            if (!libVO.getFileFormat().equalsIgnoreCase("epub")) {
                                filePath = storage + "/" + getFileFolder(context) + "/" + libVO.getCidx() + "/"
                                        + libVO.getFileName() + "." + libVO.getFileFormat();
                            } else {
                                filePath = storage + "/" + getFileFolder(context) + "/" + libVO.getCidx() + "/"
                                        + libVO.getFileName() + "." + context.getString(R.string.epub_file_format);
                            }

                            File tmpFile = new File(filePath);
                            // A missing file is not treated as an error.
                            if (tmpFile.exists()) {
                                tmpFile.delete();
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.e(ex + "파일 삭제 실패");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("DB 삭제 실패");
        }
        return retDbDel;
    }

    //폰 아이디.
    public static Pair getPhoneDeviceInfo(Context context) {

        // Returns a Pair of (uuid, encrypted device name), or null when the device name is empty
        // or anything throws. On API 29 and above the uuid is the SSAID. Below that, with write
        // permission, it is taken from the external DB, then from the "UUID" preference, then
        // generated. Without that permission it comes from the preference or is generated.
        try {
            String uuid = "";
            if (!isInternalStorageMode()) {
                if (Build.VERSION.SDK_INT >= 33 ||
                        (!(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
                    //외장 DB에서 UUID를 가져옴, 없다면 최초생성한 해당 값을 사용함.
                    try {
                        uuid = MyLibraryExternalDBClass.getInstance(context).sUUID();
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                    LogUtil.d("MyLibraryExternalDBClass uuid = " + uuid);
                    // The fallback keeps an id that is already in preferences, so the value stays
                    // stable even when the external DB is empty.
                    if (TextUtils.isEmpty(uuid)) {
                        String preUUID = StringUtils.getAppPreferences(context, "UUID");
                        LogUtil.d("SP_KEY_UUID preUUID = " + preUUID);
                        if (TextUtils.isEmpty(preUUID)) {
                            uuid = AndroidUtil.getUUID();
                        } else {
                            uuid = preUUID;
                        }
                        LogUtil.d("uuid가 없을때 uuid = " + uuid);
                        try {
                            // Writes the chosen uuid into the external DB so later calls find it
                            // there first.
                            MyLibraryExternalDBClass.getInstance(context).processUUIDT("I", uuid);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                    // Mirrors the uuid into preferences on every call, whichever source it came
                    // from.
                    StringUtils.setAppPreferences(context, "UUID", uuid);
                } else {
                    // Without write permission the external DB is skipped, and a generated uuid is
                    // saved only when preferences had none.
                    String preUUID = StringUtils.getAppPreferences(context, "UUID");
                    LogUtil.d("SP_KEY_UUID preUUID = " + preUUID);
                    uuid = preUUID;
                    if (TextUtils.isEmpty(preUUID)) {
                        uuid = AndroidUtil.getUUID();
                        StringUtils.setAppPreferences(context, "UUID", uuid);
                    }
                }
            } else {
                uuid = AndroidUtil.getSSAID(context);
            }

            // Holds AndroidUtil.getDeviceName's result; this is what gets encrypted into the
            // pair's second value.
            String phoneNum = AndroidUtil.getDeviceName();
            if (!TextUtils.isEmpty(phoneNum)) {
                String key = context.getString(R.string.security_key);
                String iv = context.getString(R.string.security_iv);
                String encryptPhoneNum = new StringEncrypter(key, iv).encrypt(phoneNum);
                LogUtil.d("uuid = " + uuid);
                return Pair.create(uuid, encryptPhoneNum);
            } else {
                return null;
            }
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static LoginResMessage getLocalUserInfo(Context context) {
        return getLocalUserInfo(context, false);
    }

    /**
     * Reads the "statCheck" keys mids, pid and midx, each defaulting to "", on the first call or
     * when isReLoad is true. Otherwise it returns the cached object.
     */
    public static LoginResMessage getLocalUserInfo(Context context, boolean isReLoad) {
        if (localLoginResMessage == null || isReLoad) {
            localLoginResMessage = new LoginResMessage();
            SharedPreferences pref = context.getSharedPreferences("statCheck", Context.MODE_PRIVATE);
            String userId = pref.getString("mids", "");
            String userPw = pref.getString("pid", "");
            String midx = pref.getString("midx", "");
            LogUtil.d("getLocalUserInfo userId : " + userId + ", midx : " + midx);
            localLoginResMessage.setUserId(userId);
            localLoginResMessage.setUserPw(userPw);
            localLoginResMessage.setMidx(midx);
        }

        return localLoginResMessage;
    }

    /**
     * The reload right after apply() sees the new values, because the in-memory preferences are
     * updated before the asynchronous disk write.
     */
    public static void saveLoginPrerferences(Context context, String id, String pid, String mIdx) {
        SharedPreferences pref = context.getSharedPreferences("statCheck", 0);
        SharedPreferences.Editor mMyInfoEdit = pref.edit();
        mMyInfoEdit.putString("mids", id);
        mMyInfoEdit.putString("pid", pid);
        mMyInfoEdit.putString("midx", mIdx);
        mMyInfoEdit.apply();
        getLocalUserInfo(context, true);
    }

    /**
     * Stores empty strings rather than removing the keys, so the reloaded cache holds "" for all
     * three fields.
     */
    public static void clearLoginPrerferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("statCheck", 0);
        SharedPreferences.Editor mMyInfoEdit = pref.edit();
        mMyInfoEdit.putString("mids", "");
        mMyInfoEdit.putString("pid", "");
        mMyInfoEdit.putString("midx", "");
        mMyInfoEdit.apply();
        getLocalUserInfo(context, true);
    }

    /**
     * 내부 저장소 전환 여부 (API 29 이상)
     */
    public static boolean isInternalStorageMode() {
        // Storage mode depends only on the API level: 28 gives false, and 29 or higher gives true.
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * 외부저장소 레거시 모드 사용 여부 체크
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static boolean isExternalStorageLegacy() {
        // Below API 29 it returns false without calling Environment.isExternalStorageLegacy.
        return isInternalStorageMode() ? Environment.isExternalStorageLegacy() : false;
    }

    public static void setGoogleAID(String id) {
        googleAID = id;
    }


    public static String getGoogleAID(Context context) {

        // When the id is empty, this starts a lookup and returns the current null or "" at once;
        // callers must tolerate that on first use. A known id instead triggers a one-time user
        // agent build.
        if (TextUtils.isEmpty(googleAID)) {
            googleADIDBackground(context);
        } else {
            makeUserAgent(context);
        }

        return googleAID;
    }

    /**
     * Returns "" while the id is still unresolved or if encryption fails.
     */
    public static String getEncryptedGoogleAID(Context context) {
        try {
            String src = getGoogleAID(context);
            if (TextUtils.isEmpty(src)) {
                return "";
            }
            String key = context.getString(R.string.security_key);
            String iv = context.getString(R.string.security_iv);
            String encryptStr = new StringEncrypter(key, iv).encrypt(src);
            LogUtil.d(TAG, "googleAID encrypter = " + encryptStr);
            return encryptStr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs on the thread pool so the advertising id call stays off the main thread. The result
     * reaches googleAID only in onPostExecute.
     */
    private static void googleADIDBackground(Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String adId = null;
                String preAdId;
                try {
                    AdvertisingIdClient.Info AIClient = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // With limited ad tracking, the id falls back to the "UUID" preference shared
                    // with getPhoneDeviceInfo, creating and saving a random UUID if that is empty.
                    if (AIClient.isLimitAdTrackingEnabled()) {
                        String strUUID = StringUtils.getAppPreferences(context, "UUID");
                        LogUtil.d("googleADIDBackground::광고ID가 없음::" + strUUID);
                        if (TextUtils.isEmpty(strUUID)) {
                            String uuid = UUID.randomUUID().toString();
                            StringUtils.setAppPreferences(context, "UUID", uuid);
                            LogUtil.d("googleADIDBackground::광고ID가 삭제되어있고 기존에 저장되어 있던 uuid가 없다면 새로만듬::" + uuid);
                            adId = uuid;
                        }else{
                            adId = strUUID;
                        }
                    } else {
                        adId = AIClient.getId();
                        LogUtil.d("googleADIDBackground::광고ID가 있음::" + adId);
                    }

                    // "SP_GOOGLEAID" holds the id from the previous run, used to detect a change.
                    preAdId = StringUtils.getAppPreferences(context, "SP_GOOGLEAID");
                    LogUtil.d("googleADIDBackground::과거식별자::" + preAdId);
                    LogUtil.d("googleADIDBackground::현재식별자::" + adId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning null sets googleAID to null, so the next getGoogleAID call starts
                    // a new lookup.
                    return null;
                }

                try {
                    // On the first run preAdId is null, and equalsIgnoreCase(null) is false, so
                    // the first run always counts as a change and registers.
                    if (!(adId.equalsIgnoreCase(preAdId))) {
                        LogUtil.d("googleADIDBackground::식별자의 변경이 있으므로 재등록해야한다");
                        // An effectively final copy is needed so the anonymous listener can
                        // capture it.
                        String tempAdId = adId;
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        // On failure nothing is sent. The new id is still saved
                                        // below without waiting for this listener.
                                        if (!task.isSuccessful()) {
                                            Exception e = task.getException();
                                            LogUtil.d("googleADIDBackground::getInstanceId failed::" + e);
                                            return;
                                        }
                                        // Get new FCM registration token
                                        String newToken = task.getResult();
                                        LogUtil.d("googleADIDBackground::newToken = " + newToken);
                                        // Registers the token together with the id that triggered
                                        // this change.
                                        MyFirebaseMessagingService.sendRegistrationToServer(context, tempAdId, newToken);

                                    }
                                });

                    } else {
                        LogUtil.d("googleADIDBackground::식별자의 변경이 없으면 특별히 할 건 없다");
                    }

                    // Saved even when unchanged, so the next run compares against this value.
                    StringUtils.setAppPreferences(context, "SP_GOOGLEAID", adId);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return adId;
            }

            @Override
            protected void onPostExecute(String id) {
                LogUtil.d("googleADIDBackground::advertId = " + id);
                // Runs on the main thread and only sets googleAID; the user agent is built by a
                // later getGoogleAID call.
                setGoogleAID(id);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
    }


}
