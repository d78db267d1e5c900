/*
 * Builds one OkHttp client and Retrofit service for a base URL, and exposes each server endpoint
 * as a method. Most methods return an RxJava Flowable that runs on the io scheduler and delivers
 * on the Android main thread; the rest return a raw Retrofit Call that the caller must run itself.
 * getInstance keeps one shared instance built from the first arguments it sees, and close shuts
 * that client down and clears it so the next getInstance builds a new one. The constructor chooses
 * a cookie store, sets timeouts, logging and a User-Agent header, and for https base URLs adds
 * default certificate trust plus a fixed host list.
 */
package com.elrotec.android.network;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.message.ComicResMessage;
import com.elrotec.android.zzangcomic.message.IntroResMessage;
import com.elrotec.android.zzangcomic.message.MyLibrarySyncResMessage;
import com.elrotec.android.zzangcomic.message.PaymentResMessage;
import com.elrotec.android.zzangcomic.message.RecommendMessage;
import com.elrotec.android.zzangcomic.message.ReviewResMessage;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangnovel.message.NovelResMessage;
import com.prilatia.master.BuildConfig;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit 네트워킹 라이브러리 Wrapping 클래스
 */

public class RetrofitNetworkManager {

    /**
     * The constructor applies this in minutes (1 minute, i.e. 60 seconds), while write and read
     * use seconds (30 each).
     */
    private static final int CONNECT_TIMEOUT = 1;
    private static final int WRITE_TIMEOUT = 30;
    private static final int READ_TIMEOUT = 30;

    private Retrofit retrofit;
    private RetrofitNetworkService service;

    /**
     * Kept so connectClose can reach this client's connection pool and dispatcher after
     * construction.
     */
    private OkHttpClient client;
    /**
     * Shared by getInstance and close, and read and written without any locking.
     */
    private static RetrofitNetworkManager instance;

    public static RetrofitNetworkManager getInstance(String baseUrl, boolean isUseWebviewCookie) {
        if(instance == null) {
            instance = new RetrofitNetworkManager(baseUrl, isUseWebviewCookie);
        }
        return instance;
    }

    /**
     * Clears the shared instance right away, so the next getInstance builds a fresh client. The
     * old client's shutdown runs on a background thread.
     */
    public static void close() {
        if(instance != null) {
            instance.connectClose();
            instance = null;
        }
    }

    /**
     * Only the client built in the constructor is shut down; any object created directly through
     * the public constructor is not tracked here.
     */
    private void connectClose() {
        try {
            if(client != null) {
                // Evicting idle connections and shutting down the dispatcher's executor happen on
                // a new thread, so close() returns without waiting for sockets to close. After the
                // shutdown, asynchronous calls enqueued on this client can no longer run.
                Thread thread = new Thread() {
                    public void run() {
                        client.connectionPool().evictAll();
                        client.dispatcher().executorService().shutdown();
                    }
                };
                thread.start();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    public interface RetrofitNetworkService {
        /***********************************
         * 1. 초기 메뉴 데이타 요청
         */
        @GET("/xml/android/toon_default.asp")
        Flowable<IntroResMessage> requestGetToonDefalt();

        /* ***********************************
         * 2. 만화 보기
         */
        @FormUrlEncoded
        @POST("/xml/android/{toonInfoUrl}")
        Flowable<ComicResMessage> requestPostToonInfo(@Path("toonInfoUrl") String toonInfoUrl, @FieldMap Map<String, Object> params);

        /** ***********************************
         * 2-1. 만화 보기 완료
         */
        @FormUrlEncoded
        @POST("/xml/android/download.asp")
        Flowable<JsonObject> requestPostToonDownLoadComplete(@FieldMap Map<String, Object> params);

        /****************************************
         * 2-2. 결제 팝업 정보 요청
         */
        @FormUrlEncoded
        @POST("{toonPaymentUrl}")
        Flowable<PaymentResMessage> requestPostToonPayment(@Path(value = "toonPaymentUrl", encoded = true) String toonPaymentUrl, @FieldMap Map<String, Object> params);

        /** ***********************************
         * 2-3. 소설 보기
         */
        @FormUrlEncoded
        @POST("/xml/android/{novelInfoUrl}")
        Flowable<NovelResMessage> requestPostNovelInfo(@Path("novelInfoUrl") String novelInfoUrl, @FieldMap Map<String, Object> params);

        /** ***********************************
         * 2-4. 소설 보기 완료
         */
        @FormUrlEncoded
        @POST("/xml/android/novel_download.asp")
        Flowable<JsonObject> requestPostNovelDownLoadComplete(@FieldMap Map<String, Object> params);

        /****************************************
         * 2-5. 소설 결제 팝업 정보 요청
         */
        @FormUrlEncoded
        @POST("/xml/android/novelcharge.asp")
        Flowable<PaymentResMessage> requestPostNovelPayment(@FieldMap Map<String, Object> params);

        /****************************************
         * 2-6. comment info 요청
         */
        @FormUrlEncoded
        @POST("/xml/android/{reviewListUrl}")
        Flowable<ReviewResMessage> requestPostReviewList(@Path("reviewListUrl") String reviewListUrl, @FieldMap Map<String, Object> params);

        /**
         * Same form-POST shape as the review list; the caller supplies the script file name under
         * /xml/android/.
         */
        @FormUrlEncoded
        @POST("/xml/android/{reviewWriteUrl}")
        Flowable<JsonObject> requestPostReviewWrite(@Path("reviewWriteUrl") String reviewWriteUrl, @FieldMap Map<String, Object> params);

        /**
         * The delete script's file name is also supplied by the caller. Its JSON reply is returned
         * unparsed as a JsonObject.
         */
        @FormUrlEncoded
        @POST("/xml/android/{reviewDeleteUrl}")
        Flowable<JsonObject> requestPostReviewDelete(@Path("reviewDeleteUrl") String reviewDeleteUrl, @FieldMap Map<String, Object> params);

        /**
         * Replies are parsed by Gson into RecommendMessage, so the server's JSON field names must
         * match that class.
         */
        @FormUrlEncoded
        @POST("/xml/android/cabinet.asp")
        Flowable<RecommendMessage> requestPostRecommendToon(@FieldMap Map<String, Object> params);

        /**
         * A form POST whose JSON reply is returned raw as a JsonObject.
         */
        @FormUrlEncoded
        @POST("/xml/android/cabinet_charge.asp")
        Flowable<JsonObject> requestPostRecommendCharge(@FieldMap Map<String, Object> params);


        /** ***********************************
         * 4. 버전체크
         */
        @GET("/xml/android/setting.asp")
        Flowable<JsonObject> requestGetVersion(@Query("package") String packageName);


        /** **********************************
         * 5. MyLibrary Sync
         */
        @FormUrlEncoded
        @POST("/xml/android/library_sync.asp")
        Flowable<MyLibrarySyncResMessage> requestPostMyLibrarySync(@FieldMap Map<String, Object> params);

        /**
         * A variant of library sync whose script name is chosen by the caller. It parses into the
         * same MyLibrarySyncResMessage type.
         */
        @FormUrlEncoded
        @POST("/xml/android/{myLibrarySyncUrl}")
        Flowable<MyLibrarySyncResMessage> requestPostMyLibrarySyncComicNovel(@Path("myLibrarySyncUrl") String myLibrarySyncUrl, @FieldMap Map<String, Object> params);


        /** ***********************************
         * 6. fcm Connect
         */
        @GET("/gcm/fcm_connected.asp")
        Call<ResponseBody> requestGetFcmConnect(@Query("push_id") String push_id);

        /** ***********************************
         * 6-1. FCM_RECEIVE
         */
        @GET("/gcm/fcm_receive.asp")
        Call<ResponseBody> requestGetFcmReceive(@Query("push_id") String push_id);

        /** ***********************************
         * 7. fcm register
         */
        @FormUrlEncoded
        @POST("/gcm/fcm_auto.asp")
        Call<ResponseBody> requestPostFCMRegister(@FieldMap Map<String, String> params);

        /** *****************************************
         * 8. fcm unregister
         */
        @FormUrlEncoded
        @POST("/gcm/fcm_auto_unregister.asp")
        Call<ResponseBody> requestPostFCMUnRegister(@FieldMap Map<String, String> params);

        /** *****************************************
         * 9. toon download
         */
        @GET("{toonImgFileUrl}")
        Call<ResponseBody> requestGetToonImgFileDownload(@Path(value = "toonImgFileUrl", encoded = true) String toonImgFileUrl);

        /** ***********************************
         * 10. novel file Download
         */
        @GET("{fileUrl}")
        Call<ResponseBody> requestDownloadFileNovel(@Path(value = "fileUrl", encoded = true) String fileUrl);


        /** ***********************************
         * 11. 개인정보 열람 동의 Agree
         */
        @GET("/xml/android/{privacyAgreeUrl}")
        Flowable<JsonObject> requestGetPrivacyAgree(@Path("privacyAgreeUrl") String privacyAgreeUrl);


        /** *****************************************
         * 12. view log
         */
        @FormUrlEncoded
        @POST("/xml/android/view_log.asp")
        Flowable<JsonObject> requestPostViewLog(@FieldMap Map<String, Object> params);


        /** *****************************************
         * 구글 인앱 결제 관련 API요청
         */
        @FormUrlEncoded
        @POST("/xml/android/google_inapp_charge_step1_ver6.asp")
        Flowable<JsonObject> requestPostGoogleVerification(@FieldMap Map<String, String> params);

        /**
         * Second in-app billing step, posting string-only form fields; the caller is expected to
         * run step1 first.
         */
        @FormUrlEncoded
        @POST("/xml/android/google_inapp_charge_step2_ver6.asp")
        Flowable<JsonObject> requestPostGoogleCharge(@FieldMap Map<String, String> params);

        /**
         * Returns a Call rather than a Flowable, so the caller runs it and chooses its thread; the
         * body comes back as raw bytes.
         */
        @FormUrlEncoded
        @POST("/xml/android/google_inapp_charge_step3.asp")
        Call<ResponseBody> requestPostGoogleChargeLog(@FieldMap Map<String, String> params);
    }

    public RetrofitNetworkManager(String baseUrl, boolean isUseWebviewCookie) {
        // The cookie store is wrapped in a JavaNetCookieJar below, so it decides which cookies
        // OkHttp sends and keeps.
        CookieHandler cookieHandler;
        if(isUseWebviewCookie){
            cookieHandler = new WebviewCookieHandler();
        }else {
            // An in-memory store that accepts cookies from any host; its cookies live only as long
            // as this client.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            cookieHandler = cookieManager;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies, including form fields. This is an
        // application interceptor, so it runs before the network interceptor and its logs do not
        // show the User-Agent added later.
        loggingInterceptor.setLevel(BuildConfig.LOGING ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        String scheme = Uri.parse(baseUrl).getScheme();
        // The UserAgentInterceptor is a network interceptor, so it also runs on each redirect hop.
        client = getUnsafeOkHttpClient(scheme)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MINUTES)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieHandler))
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(new UserAgentInterceptor(ZzangApp.getUserAgent()))
                .build();
        // Retrofit.Builder rejects a base URL that is not a valid http or https URL. Gson parses
        // JSON bodies into the declared types, and the RxJava2 adapter makes the Flowable return
        // types possible.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(RetrofitNetworkService.class);
    }


    /**
     * The request runs on the io scheduler, and results and errors come back on the main thread,
     * so subscribers may update views directly. Nothing is sent until something subscribes, and
     * each new subscription sends the request again.
     */
    public Flowable<IntroResMessage> requestGetToonDefalt() {
        return service.requestGetToonDefalt()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * toonInfoUrl fills one path segment and is encoded, so it must be a bare file name, not a
     * path.
     */
    public Flowable<ComicResMessage> requestPostToonInfo(String toonInfoUrl, Map<String, Object> params) {
        return service.requestPostToonInfo(toonInfoUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<JsonObject> requestPostToonDownLoadComplete(Map<String, Object> params) {
        return service.requestPostToonDownLoadComplete(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The payment path is inserted unencoded and relative to the base URL, so the caller may pass
     * a multi-segment path.
     */
    public Flowable<PaymentResMessage> requestPostToonPayment(String toonPaymentUrl, Map<String, Object> params) {
        return service.requestPostToonPayment(toonPaymentUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<NovelResMessage> requestPostNovelInfo(String novelInfoUrl, Map<String, Object> params) {
        return service.requestPostNovelInfo(novelInfoUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<JsonObject> requestPostNovelDownLoadComplete(Map<String, Object> params) {
        return service.requestPostNovelDownLoadComplete(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<PaymentResMessage> requestPostNovelPayment(Map<String, Object> params) {
        return service.requestPostNovelPayment(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<ReviewResMessage> requestPostReviewList(String reviewListUrl, Map<String, Object> params) {
        return service.requestPostReviewList(reviewListUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<JsonObject> requestPostReviewWrite(String reviewWriteUrl, Map<String, Object> params) {
        return service.requestPostReviewWrite(reviewWriteUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<JsonObject> requestPostReviewDelete(String reviewDeleteUrl, Map<String, Object> params) {
        return service.requestPostReviewDelete(reviewDeleteUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<RecommendMessage> requestPostRecommendToon(Map<String, Object> params) {
        return service.requestPostRecommendToon(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<JsonObject> requestPostRecommendCharge(Map<String, Object> params) {
        return service.requestPostRecommendCharge(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sent as a GET query parameter named "package".
     */
    public Flowable<JsonObject> requestGetVersion(String packageName) {
        return service.requestGetVersion(packageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<MyLibrarySyncResMessage> requestPostMyLibrarySync(Map<String, Object> params) {
        return service.requestPostMyLibrarySync(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<MyLibrarySyncResMessage> requestPostMyLibrarySyncComicNovel(String myLibrarySyncUrl, Map<String, Object> params) {
        return service.requestPostMyLibrarySyncComicNovel(myLibrarySyncUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No scheduler is applied. execute() blocks the calling thread, so it must not be called on
     * the main thread; enqueue() runs on this client's dispatcher, which close() shuts down.
     */
    public Call<ResponseBody> requestGetFcmConnect(String push_id) {
        return service.requestGetFcmConnect(push_id);
    }

    public Call<ResponseBody> requestGetFcmReceive(String push_id) {
        return service.requestGetFcmReceive(push_id);
    }

    /**
     * The field map holds String values only, unlike the Object-valued maps of the Flowable
     * endpoints.
     */
    public Call<ResponseBody> requestPostFCMRegister(Map<String, String> params) {
        return service.requestPostFCMRegister(params);
    }

    public Call<ResponseBody> requestPostFCMUnRegister(Map<String, String> params) {
        return service.requestPostFCMUnRegister(params);
    }


    public Call<ResponseBody> requestGetToonImgFileDownload(String toonImgFileUrl) {
        return service.requestGetToonImgFileDownload(toonImgFileUrl);
    }


    /**
     * Same raw-download contract as the toon image call. An encoded path lets the caller pass a
     * full relative file path.
     */
    public Call<ResponseBody> requestDownloadFileNovel(String fileUrl) {
        return service.requestDownloadFileNovel(fileUrl);
    }


    /**
     * The file name is one encoded path segment under /xml/android/.
     */
    public Flowable<JsonObject> requestGetPrivacyAgree(String privacyAgreeUrl) {
        return service.requestGetPrivacyAgree(privacyAgreeUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The Flowable completes after the one JSON reply; the caller still has to subscribe for the
     * log to be sent.
     */
    public Flowable<JsonObject> requestPostViewLog(Map<String, Object> params) {
        return service.requestPostViewLog(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * First in-app billing step; its JsonObject reply is handed back unparsed for the caller to
     * inspect.
     */
    public Flowable<JsonObject> requestPostGoogleVerification(Map<String, String> params) {
        return service.requestPostGoogleVerification(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Flowable<JsonObject> requestPostGoogleCharge(Map<String, String> params) {
        return service.requestPostGoogleCharge(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Unlike steps one and two, no scheduler is applied here, so the caller decides the thread.
     */
    public Call<ResponseBody> requestPostGoogleChargeLog(Map<String, String> params) {
        return service.requestPostGoogleChargeLog(params);
    }

    /**
     * Returns a builder with no TLS changes unless the lowercased scheme contains "https", so
     * "HTTPS" also matches while "http" gets a plain builder. Any checked exception from the TLS
     * setup is rethrown as a RuntimeException.
     */
    public static OkHttpClient.Builder getUnsafeOkHttpClient(String scheme) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            if(scheme.toLowerCase().contains("https")) {
                // Use the platform's default certificate trust
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's installed CA certificates.
                trustManagerFactory.init((KeyStore) null);
                // Only the first trust manager is used and cast to X509TrustManager, so the
                // default factory must return an X509 manager first, or a ClassCastException
                // follows.
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // No key managers are given, so no client certificate is offered.
                sslContext.init(null, trustManagers, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);

                // Only known service hosts are accepted, and only with a certificate matching the host
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // A host passes only if the default check matches the certificate to the host name
                // and the name is one of the six listed, compared without case. For any other
                // https host, such as a redirect target outside the list, the connection fails
                // with an SSL peer-unverified error.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return defaultVerifier.verify(hostname, session)
                                && (hostname.equalsIgnoreCase("mobile.toonsite.example")
                                || hostname.equalsIgnoreCase("lb.pointsite.example")
                                || hostname.equalsIgnoreCase("lb.toonsite.example")
                                || hostname.equalsIgnoreCase("www.pointsite.example")
                                || hostname.equalsIgnoreCase("www.toonsite.example")
                                || hostname.equalsIgnoreCase("app.partnersite.example"))
                                ;
                    }
                });
            }

            return builder;
        } catch (Exception e) {
            // Wrapping keeps the constructor free of checked exceptions, but a TLS setup failure
            // stops construction.
            throw new RuntimeException(e);
        }
    }

    /**
     * A non-static inner class, so each interceptor holds a reference to its manager.
     */
    public class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        public UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any User-Agent already on the request. No separator is added: a
            // base agent "X " becomes "X android;".
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent + "android;")
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }
}
