/*
 * Handles Firebase Cloud Messaging events: on a token refresh it works out a device identifier
 * (the advertising ID, or a persisted random UUID when ad tracking is limited), caches it, and
 * registers the token with the server unless the user opted out. On a data message it first yields
 * to the package in MAIN_APP_PKG if that is installed and this is another package, honours the
 * opt-out flag, reports receipt of the pushId, then builds and posts a notification from the
 * payload's title, body, link and image fields. Notification building downloads images on the
 * calling thread, ensures both channels exist on API 26+, and opens PopGCM on tap. Shared
 * preferences keys "UUID", "SP_GOOGLEAID", "SharedPreferences_key_GCM_YN" and "registration_id"
 * carry state between calls.
 */
package com.elrotec.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.andromu.ztcomics.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elrotec.android.network.RetrofitNetworkManager;
import com.elrotec.android.zzangcomic.MuExtensions;
import com.elrotec.android.zzangcomic.PopGCM;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.prilatia.master.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fcm Pust(알림)
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Both channels are created in createChannel, but the builder in sendNotification posts to the
     * vibrate channel.
     */
    private static final String GCM_NOTIFICAION_CHANNAL_ID_MUTE = "com.elrotec.android.gcm.channal.mute";
    private static final String GCM_NOTIFICAION_CHANNAL_ID_VIBRATE = "com.elrotec.android.gcm.channal.vibrate";

    private static final String TAG = "MyFirebaseMsgService";

    private static final String MAIN_APP_PKG = "com.andromu.ztcomics";

    /**
     * Work moves to a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and
     * throws if called on the main thread.
     */
    @Override
    public void onNewToken(final String token) {
        if (BuildConfig.LOGING) {
            LogUtil.d(TAG, "Refreshed token: " + token);
        }
        new Thread(new Runnable() {
            public void run() {
                String adId = null;
                try {
                    final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyFirebaseMessagingService.this);
                    // With ad tracking limited, a random UUID is used instead. It is stored under
                    // "UUID" so later token refreshes reuse the same substitute rather than
                    // minting a new one.
                    if(idInfo.isLimitAdTrackingEnabled()) {
                        if (BuildConfig.LOGING) {
                            LogUtil.d(TAG, "onNewToken::idInfo.isLimitAdTrackingEnabled()::true 라면 사용자가 광고ID를 삭제한 상황");
                        }

                        // 기존에 생성한 대체 식별자를 가져오고,(기존에 생성한 대체 식별자가 없으면 새로 생성)
                        adId = StringUtils.getAppPreferences(MyFirebaseMessagingService.this, "UUID");
                        // isEmpty covers both a missing preference (null) and an empty string, so
                        // the first run on a device always creates the UUID.
                        if(TextUtils.isEmpty(adId)) {
                            // 대체 식별 ID 생성
                            adId = UUID.randomUUID().toString();
                            StringUtils.setAppPreferences(MyFirebaseMessagingService.this, "UUID", adId);
                            if (BuildConfig.LOGING) {
                                LogUtil.d(TAG, "onNewToken::기존에 생성한 대체 식별자가 없음!!" + "대체 식별자를 만듬 " + adId);
                            }
                        }

                    } else {
                        if (BuildConfig.LOGING) {
                            LogUtil.d(TAG, "onNewToken::idInfo.isLimitAdTrackingEnabled()::false 라면 광고ID를 사용할수 있음");
                        }

                        // 광고 ID(단말 식별자) 가겨오기
                        adId = idInfo.getId();
                        if (BuildConfig.LOGING) {
                            LogUtil.d(TAG, "onNewToken::adId =========================== " + adId);
                        }
                    }

                    // 환경설정에 광고 ID 저장
                    StringUtils.setAppPreferences(MyFirebaseMessagingService.this, "SP_GOOGLEAID", adId);
                    ZzangApp.setGoogleAID(adId);

                    // 서버에 디바이스아이디와 reg_id 등록
                    String gcmYn = StringUtils.getAppPreferences(MyFirebaseMessagingService.this, "SharedPreferences_key_GCM_YN");
                    if (BuildConfig.LOGING) {
                        LogUtil.d(TAG, "onNewToken::gcmYN = " + gcmYn);
                    }
                    // A missing flag counts as opted in, so a fresh install registers. Only a
                    // value other than "Y" (any case) skips registration.
                    if (TextUtils.isEmpty(gcmYn) || gcmYn.equalsIgnoreCase("Y")) {
                        sendRegistrationToServer(MyFirebaseMessagingService.this, adId, token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * sendRegistrationToServer
     *
     * 서버에 디바이스아이디와 reg_id 등록
     *
     * @param context
     * @param device_id
     * @param reg_id
     */
    public static void sendRegistrationToServer(final Context context, final String device_id, final String reg_id) {
        // Convenience overload. On any server response, successful or not, since isSuccessful is
        // only logged, it stores reg_id again. Network failures are ignored.
        sendRegistrationToServer(context, device_id, reg_id, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.d("requestPostFCMRegister response.isSuccessful() = " + response.isSuccessful());
                StringUtils.setAppPreferences(context, "registration_id", reg_id);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { }
        });
    }

    /**
     * sendRegistrationToServer
     *
     * @param context
     * @param device_id
     * @param reg_id
     * @param callback
     */
    public static void sendRegistrationToServer(final Context context, final String device_id, final String reg_id, final Callback<ResponseBody> callback) {
        try {
            // reg_id is saved before the request is sent, so it is stored even if registration
            // later fails.
            StringUtils.setAppPreferences(context, "registration_id", reg_id);

            // Form parameters for the register call. encphone is always sent empty, and market is
            // fixed to "A".
            Map<String, String> params = new HashMap<String, String>();
            params.put("encphone", "");
            params.put("reg_id", reg_id);
            params.put("device_id", device_id);
            params.put("market", "A");
            params.put("app_path", context.getString(R.string.gcm_app_path));
            if (BuildConfig.LOGING) {
                LogUtil.d("sendRegistrationToServer::" + "device_id = " + params.get("device_id") );
            }
            // The shared network manager is closed and re-obtained with the api_app_base2 base URL
            // on each call. onMessageReceived follows the same pattern.
            RetrofitNetworkManager.close();
            RetrofitNetworkManager.getInstance(context.getString(R.string.api_app_base2), false).requestPostFCMRegister(params)
                    .enqueue(callback);
        } catch (Throwable t) {
            LogUtil.e(t.toString());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            LogUtil.d(TAG, "Message data payload: " + remoteMessage.getData());

            String strCurrentPkg = AndroidUtil.getPackageName(this);
            // When this app runs under a different package and the MAIN_APP_PKG package is
            // installed, this copy returns without reporting or showing anything.
            if (!strCurrentPkg.equalsIgnoreCase(MAIN_APP_PKG)) {
                if (AndroidUtil.isInstallApp(this, MAIN_APP_PKG)) {
                    LogUtil.d("메인 패키지(com.andromu.ztcomics) 존재함!!!");
                    return;
                }
            }

            // The build-time GCM_USE_YN switch gates all data-message handling.
            if(BuildConfig.GCM_USE_YN) {
                String gcmYn = StringUtils.getAppPreferences(MyFirebaseMessagingService.this, "SharedPreferences_key_GCM_YN");
                // Only an explicit "N" suppresses. An empty flag or any other value, e.g. "X",
                // still shows the notification. onNewToken, by contrast, registers only for empty
                // or "Y".
                if (!TextUtils.isEmpty(gcmYn) && gcmYn.equalsIgnoreCase("N")) {
                    return;
                } else {
                    String pushID = (String) remoteMessage.getData().get("pushId");
                    // A payload without pushId is dropped before any server report.
                    if (pushID == null) {
                        LogUtil.d("MyFirebaseMessagingService()::pushID is Empty!!!");
                        return;
                    }

                    // Receipt reporting has its own try so that a failure to send it never blocks
                    // the notification.
                    try {
                        try {
                            RetrofitNetworkManager.close();
                            RetrofitNetworkManager.getInstance(getString(R.string.api_app_base2), false).requestGetFcmReceive(pushID)
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            LogUtil.d("requestGetFcmConnect response.isSuccessful() = " + response.isSuccessful());
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) { }
                                    });
                        } catch (Exception e) { }

                        // message 값이 있으면 알림을 표시하지 않음
                        String message = (String)remoteMessage.getData().get("message");
                        if (!TextUtils.isEmpty(message)) {
                            return;
                        }

                        String pushId = (String) remoteMessage.getData().get("pushId");

                        // body
                        String push = (String) remoteMessage.getData().get("body");
                        String gcmMessage = "";
                        if (push != null) {
                            // The single-argument URLDecoder.decode turns %XX escapes into
                            // characters and '+' into spaces.
                            gcmMessage = URLDecoder.decode(push);
                        }

                        // title
                        String gcmTitle = (String) remoteMessage.getData().get("title");
                        if (gcmTitle != null) {
                            gcmTitle = URLDecoder.decode(gcmTitle);
                        } else {
                            gcmTitle = "";
                        }

                        String linkType = (String) remoteMessage.getData().get("linkType");
                        String linkUrl = (String) remoteMessage.getData().get("linkUrl");
                        String imgUrl = (String) remoteMessage.getData().get("imgUrl");
                        String bigImgUrl = (String) remoteMessage.getData().get("bigImgUrl");

                        LogUtil.d(String.format("pushId = %s, gcmTitle = %s, gcmMessage = %s, linkType = %s, linkUrl = %s, imgUrl = %s",
                                pushId, gcmTitle, gcmMessage, linkType, linkUrl, imgUrl));

                        // The parsed int serves as both the notification ID and the PendingIntent
                        // request code. Two pushes with the same number therefore replace each
                        // other's notification.
                        int pushID2 = StringUtils.parseInt(pushId, 0);
                        // Only "\n" is removed; a "\r" would remain. The body is sent as a single
                        // line.
                        gcmMessage = gcmMessage.replaceAll("\n", "");
                        // Missing link and empty title fall back to resources, so the notification
                        // always has a tap target and a title.
                        if (linkUrl == null)
                            linkUrl = getString(R.string.url_main);

                        if (gcmTitle.equalsIgnoreCase("")) {
                            gcmTitle = getString(R.string.app_name);
                        }

                        sendNotification(this, pushID2, gcmTitle, gcmMessage, linkType, linkUrl, imgUrl, bigImgUrl);
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * 알림 표시
     *
     * @param context
     * @param intID
     * @param title
     * @param body
     * @param linkType
     * @param linkUrl
     * @param imgUrl
     * @param bigImgUrl
     */
    private void sendNotification(Context context, int intID, String title, String body, String linkType, String linkUrl, String imgUrl, String bigImgUrl) {

        // The bitmap from bigImgUrl becomes the expanded BigPictureStyle image. The one from
        // imgUrl becomes the large icon. Both downloads run synchronously here, which is allowed
        // because onMessageReceived runs off the main thread.
        try {
            int androidSdkVersion = Build.VERSION.SDK_INT;
            Bitmap bitmapIcon = null;
            if (!TextUtils.isEmpty(bigImgUrl)) {
                bitmapIcon = getBitmapFromURL(bigImgUrl);
            }

            Bitmap bigPicture = null;
            // With no imgUrl, the app icon resource is used as the large icon instead.
            if ((imgUrl == null) || imgUrl.equalsIgnoreCase("")) {
                bigPicture = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
            } else {
                bigPicture = getBitmapFromURL(imgUrl);
                if (bigPicture != null) {
                    float factor = getImageFactor(context.getResources());
                    // Example: density 3.0 gives a factor of 2.0, so a 100x100 download becomes
                    // 200x200. At density 1.0 the factor is 0.667, giving 66x66 after int
                    // truncation.
                    bigPicture = Bitmap.createScaledBitmap(bigPicture, (int) (bigPicture.getWidth() * factor), (int) (bigPicture.getHeight() * factor), false);
                }
            }

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels must exist before posting on API 26+. On older versions the builder's
            // channel ID is ignored.
            if (isAndroidOOrHigher()) {
                createChannel(context, mNotificationManager);
            }

            // 클릭 화면 지정
            Intent intent = new Intent(context, PopGCM.class);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep PopGCM out of the back stack and recents.
            // NEW_TASK is needed to start an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("pushId", String.valueOf(intID));
            intent.putExtra("message", body);
            intent.putExtra("linkType", linkType);
            intent.putExtra("linkUrl", linkUrl);
            intent.putExtra("popupShow", false);
            // FLAG_UPDATE_CURRENT with request code intID means a later push with the same ID
            // overwrites this intent's extras rather than creating a second PendingIntent.
            PendingIntent pContentIntent = PendingIntent.getActivity(context, intID, intent, MuExtensions.Companion.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

            // 대화 구성
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GCM_NOTIFICAION_CHANNAL_ID_VIBRATE);
            builder.setSmallIcon(R.drawable.icon_small);

            if(bigPicture != null) { builder.setLargeIcon(bigPicture); }

            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setContentIntent(pContentIntent);
            builder.setTicker(title);
            builder.setWhen(System.currentTimeMillis());

            // DEFAULT_VIBRATE takes effect only below API 26. From API 26 the channel's own
            // vibration setting applies.
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

            LogUtil.d("androidSdkVersion = " + androidSdkVersion);

            NotificationCompat.BigPictureStyle bigPictureStyle;
            // The BigPictureStyle constructor attaches itself to the builder, so the local
            // variable need not be kept. The expanded picture appears only when bigImgUrl
            // downloaded successfully.
            if(bitmapIcon != null) {
                bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
                bigPictureStyle.setBigContentTitle(title);
                bigPictureStyle.setSummaryText(body);
                bigPictureStyle.bigPicture(bitmapIcon);
            }

            // 알림 실행
            if (mNotificationManager != null)
                mNotificationManager.notify(intID, builder.build());

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * getBitmapFromURL
     * @param src
     * @return
     */
    public static Bitmap getBitmapFromURL(String src) {
        // Only IOException is caught, which includes a malformed URL. In that case the result is
        // null, as it is when decodeStream cannot decode the data. Other exceptions propagate to
        // the caller.
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Divides screen density by 1.5, the hdpi baseline, so images are scaled up on denser screens
     * and down on lower-density ones.
     */
    static public float getImageFactor(Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        float multiplier = metrics.density / 1.5f;
        return multiplier;
    }

    /**
     * 채널 작성
     *
     * @param context
     * @param notificationManager
     */
    private void createChannel(Context context, NotificationManager notificationManager) {

        // Creation is guarded per channel, so repeated calls reuse the existing channel. Once a
        // channel exists, its importance and vibration cannot be changed by this code.
        if (notificationManager.getNotificationChannel(GCM_NOTIFICAION_CHANNAL_ID_VIBRATE) == null) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name) + " 업데이트 알림";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(GCM_NOTIFICAION_CHANNAL_ID_VIBRATE, name, importance);
            mChannel.setDescription(description);
            // Sound is cleared while vibration stays on, so alerts on this channel vibrate
            // silently.
            mChannel.setSound(null, null);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
            LogUtil.d("createChannel: New channel created GCM_NOTIFICAION_CHANNAL_ID_VIBRATE");

        } else {
            LogUtil.d("createChannel: Existing channel reused GCM_NOTIFICAION_CHANNAL_ID_VIBRATE");
        }

        if (notificationManager.getNotificationChannel(GCM_NOTIFICAION_CHANNAL_ID_MUTE) == null) {
            CharSequence name = context.getString(R.string.app_name);
            String description = context.getString(R.string.app_name) + " 업데이트 알림(MUTE)";

            // IMPORTANCE_LOW makes the second channel show without sound or a heads-up alert.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(GCM_NOTIFICAION_CHANNAL_ID_MUTE, name, importance);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
            LogUtil.d("createChannel: New channel created GCM_NOTIFICAION_CHANNAL_ID_MUTE");

        } else {
            LogUtil.d("createChannel: Existing channel reused GCM_NOTIFICAION_CHANNAL_ID_MUTE");
        }
    }

    /**
     * 오레오(26) 이상 체크
     *
     * @return
     */
    public static boolean isAndroidOOrHigher() {

        // Build.VERSION_CODES.O is API 26, the first level with notification channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /*26*/) {
            return true;
        }

        return false;
    }
}
