/*
 * Hosts the service's web page in a WebView and lets page scripts call into the app through a
 * bridge object registered under the name android. The bridge gets the main-thread handler, whose
 * numbered messages carry JSON that is parsed to save login state or to open a viewer. The public
 * methods are called from the page's thread and switch to the UI thread themselves. Child screens
 * are started for a result, so a library return can open a chosen URL and a successful viewer
 * return reloads the page. A second WebView for payments sits over the main one and is shown only
 * while a payment runs.
 */
package com.elrotec.android.zzangcomic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.andromu.ztcomics.R;
import com.elrotec.android.standin.ExternalServiceStandIn;
import com.elrotec.android.zzangcomic.message.IntroResMessage;
import com.elrotec.android.zzangcomic.message.LoginResMessage;
import com.elrotec.android.zzangcomic.message.ZzangViewResMessage;
import com.elrotec.android.zzangcomic.payment.GoogleInAppManagerV6;
import com.elrotec.android.zzangcomic.payment.GooglePaymentData;
import com.elrotec.android.zzangcomic.ui.DialogDefault;
import com.elrotec.android.zzangcomic.ui.DialogType;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;
import com.elrotec.android.zzangcomic.ui.view.PayAppWebView;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.AndroidWebViewBridge;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangcomic.util.UserAgent;
import com.elrotec.android.zzangnovel.data.ZzangNovelViewResMessageDeserializer;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.torleza.sdk.FlexOfferwall;

/**
 * 메인 화면: the web page of the service with the app's JavaScript bridge. It opens the library,
 * the viewers, the settings, the payment page and the offerwall for the page.
 */
public class ZzangMainActivity extends AppCompatActivity implements GoogleInAppManagerV6.GoogleInAppListener {
    private static final String TAG = "[ZzangMainActivity]";
    public static final String JS_BRIDGE_NAME = "android";
    /**
     * Request codes that onActivityResult uses to tell the child screens' results apart.
     */
    private static final int REQUEST_MYLIBRARY = 100;
    private static final int REQUEST_VIEWER = 200;
    private static final int REQUEST_OFFERWALL = 300;

    private WebView webView;
    /**
     * Layered over the main page. It stays GONE until showPayApp, and a back press closes it
     * before anything else.
     */
    private PayAppWebView payAppWebView;
    /**
     * Taken from the launching intent and may be null. It is forwarded to the library and supplies
     * the viewer's review flag.
     */
    private IntroResMessage introResMessage;
    /**
     * Created on the first Google payment and reused for later ones.
     */
    private GoogleInAppManagerV6 googleInAppManager;

    /**
     * Bound to the main looper, so messages posted from the page's thread are handled where views
     * and activities may be touched. msg.obj must be the JSON string.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            // Malformed JSON makes Gson throw a RuntimeException, and so does dereferencing a null
            // parse result below. Either case is logged and the message is dropped, so the main
            // thread does not crash.
            try {
                switch (msg.what) {
                    case 1000: // 로그인
                        LoginResMessage login = new Gson().fromJson(message, LoginResMessage.class);
                        ZzangApp.saveLoginPrerferences(ZzangMainActivity.this, login.getUserId(), login.getUserPw(), login.getMidx());
                        // A login that carries a return URL goes straight there; otherwise the
                        // current page stays.
                        if (!TextUtils.isEmpty(login.getReturnUrl())) loadPage(login.getReturnUrl());
                        break;
                    case 2000: // 로그아웃
                        ZzangApp.clearLoginPrerferences(ZzangMainActivity.this);
                        break;
                    case 6000: // 간편 가입: 페이지에서 입력한 폰번호. The user agent is built again to carry it.
                        StringUtils.setAppPreferences(ZzangMainActivity.this, "SharedPreferences_key_SimpleJoin_Phone", message);
                        ZzangApp.userAgent = null;
                        ZzangApp.getGoogleAID(ZzangMainActivity.this);
                        break;
                    case 3000: // 만화 보기
                    // Paired codes are handled alike, and unknown codes fall through and are
                    // ignored.
                    case 7000:
                        showViewer(ComicViewFileListActivity.class, new Gson().fromJson(message, ZzangViewResMessage.class));
                        break;
                    case 5000: // 소설 보기
                    case 8000:
                        // Novel responses need their own deserializer, so a separate Gson is built
                        // for them.
                        Gson gson = new GsonBuilder().registerTypeAdapter(ZzangNovelViewResMessage.class, new ZzangNovelViewResMessageDeserializer()).create();
                        showViewer(NovelEpubViewActivity.class, gson.fromJson(message, ZzangNovelViewResMessage.class));
                        break;
                }
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "handleMessage " + msg.what + " " + e);
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        webView = new WebView(this);
        payAppWebView = new PayAppWebView(this);
        payAppWebView.setVisibility(PayAppWebView.GONE);
        // Added after the page, so the payment view covers the page whenever it is made visible.
        layout.addView(webView);
        layout.addView(payAppWebView);
        setContentView(layout);

        introResMessage = (IntroResMessage) getIntent().getSerializableExtra("introResMessage");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The custom agent is built on top of the WebView's default string, with market, app
        // version, advertising id, encrypted phone number and package name added.
        settings.setUserAgentString(UserAgent.getUserAgent(settings.getUserAgentString(), ZzangApp.CURRENT_MARKET, AndroidUtil.getPackageVersion(this),
                ZzangApp.googleAID, ZzangApp.getEnctypedPhoneNum(this, true), AndroidUtil.getPackageName(this)));
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach the bridge as window.android. The bridge holds the handler so it can
        // post the numbered messages above.
        webView.addJavascriptInterface(new AndroidWebViewBridge(this, webView, handler), JS_BRIDGE_NAME);

        String url = startUrl(getIntent());
        // The tag records the last URL requested, and loadPage keeps it in step.
        webView.setTag(url);
        webView.loadUrl(url);

        // The library opens on top while the start page loads, but only when the launcher asked
        // for it.
        if (getIntent().getBooleanExtra("goMyLibrary", false)) {
            showMyLibraray();
        }
    }

    /** The page to open: a login return, a push link, a title's detail page, else the main page. */
    private String startUrl(Intent intent) {
        // Checks run in this order and the first match wins, so a login return URL beats a deep
        // link, and a deep link beats the detail-page extras.
        if (!TextUtils.isEmpty(intent.getStringExtra("INTENT_GO_LOGIN_RETURN_URL"))) {
            return intent.getStringExtra("INTENT_GO_LOGIN_RETURN_URL");
        }
        Uri data = intent.getData();
        if (data != null) {
            if ("com.elrotec.zzang".equals(data.getScheme())) {
                int urlAt = data.toString().indexOf("url=");
                String link = urlAt < 0 ? "" : data.toString().substring(urlAt + 4);
                if (!TextUtils.isEmpty(link) && isServiceUrl(link)) return link;
            } else if (isServiceUrl(data.toString())) {
                return data.toString();
            }
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("INTENT_DETAIL_COMIC_IDX"))) {
            // The resource string is used as a format that receives the title index as its only
            // argument.
            return String.format(getString(R.string.url_detail_toon_view), intent.getStringExtra("INTENT_DETAIL_COMIC_IDX"));
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("INTENT_DETAIL_NOVEL_IDX"))) {
            return String.format(getString(R.string.url_detail_novel_view), intent.getStringExtra("INTENT_DETAIL_NOVEL_IDX"));
        }
        if (intent.getBooleanExtra("INTENT_GO_DEVICE_INSERT", false)) {
            return getString(R.string.url_device_insert);
        }
        if (intent.getSerializableExtra("zzangViewResMessage") != null) {
            // 포인트가 부족한 뷰어에서 온 경우: 충전 페이지
            return getString(R.string.url_charge_point);
        }
        return getString(R.string.url_main);
    }

    /** True when the link is on the host of the service's main page. */
    private boolean isServiceUrl(String url) {
        // A link with no host, such as a relative path, yields null and is refused. The comparison
        // ignores case, so HOST and host match.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(getString(R.string.url_main)).getHost());
    }

    /**
     * In-app navigations go through here so the view's tag stays equal to the URL last asked for.
     */
    private void loadPage(String url) {
        webView.setTag(url);
        webView.loadUrl(url);
    }

    /**
     * Comic and novel viewers both receive the parsed response under the same extra key.
     * freerecommend is always N from this screen, and the inspect flag is added only when the
     * intro response has a non-empty review value.
     */
    private void showViewer(Class<?> viewer, java.io.Serializable viewResMessage) {
        Intent intent = new Intent(this, viewer);
        intent.putExtra("zzangViewResMessage", viewResMessage);
        intent.putExtra("freerecommend", "N");
        if (introResMessage != null && !TextUtils.isEmpty(introResMessage.getReview())) {
            intent.putExtra("INTENT_INSPECTYN", introResMessage.getReview());
        }
        // Started for a result so that an OK return reloads the page in onActivityResult.
        startActivityForResult(intent, REQUEST_VIEWER);
    }

    public void showMyLibraray() {
        Intent intent = new Intent(this, MyLibraryActivity.class);
        // The intro response is passed on even when null. A result carrying INTENT_GO_URL is
        // loaded back here.
        intent.putExtra("introResMessage", introResMessage);
        startActivityForResult(intent, REQUEST_MYLIBRARY);
    }

    public IntroResMessage getIntroResMessage() {
        return introResMessage;
    }

    public void showTapjoyAd() {
        // When the service cannot be started, a dialog shows its name followed by the unavailable
        // message. The two login methods below work the same way.
        if (!ExternalServiceStandIn.start(this, ExternalServiceStandIn.TAPJOY_OFFERWALL)) {
            showMessageDialog(ExternalServiceStandIn.TAPJOY_OFFERWALL + getString(R.string.message_service_unavailable));
        }
    }

    public void getGoogleLogin() {
        if (!ExternalServiceStandIn.start(this, ExternalServiceStandIn.GOOGLE_LOGIN)) {
            showMessageDialog(ExternalServiceStandIn.GOOGLE_LOGIN + getString(R.string.message_service_unavailable));
        }
    }

    public void getFacebookLogin() {
        if (!ExternalServiceStandIn.start(this, ExternalServiceStandIn.FACEBOOK_LOGIN)) {
            showMessageDialog(ExternalServiceStandIn.FACEBOOK_LOGIN + getString(R.string.message_service_unavailable));
        }
    }

    /** The offerwall, for the member the page knows through the login saved by the app. */
    public void showSucommAd() {
        Intent intent = new Intent(this, FlexOfferwall.class);
        intent.putExtra("offercode", getString(R.string.offerwall_offercode));
        intent.putExtra("flexcode", getString(R.string.offerwall_flexcode));
        // A user with no saved member index gets an empty user key rather than null. The saved
        // login is read twice, once for the test and once for the value.
        intent.putExtra("userkey", ZzangApp.getLocalUserInfo(this).getMidx() == null ? "" : ZzangApp.getLocalUserInfo(this).getMidx());
        // Full-screen mode with every padding set to zero, all passed as strings.
        intent.putExtra("screenMode", "full");
        intent.putExtra("paddingTOP", "0");
        intent.putExtra("paddingLEFT", "0");
        intent.putExtra("paddingRIGHT", "0");
        intent.putExtra("paddingBOTTOM", "0");
        startActivityForResult(intent, REQUEST_OFFERWALL);
    }

    /** Called from the page's thread: the payment page is shown over the main page. */
    public void showPayApp(final String payAppUrl, final String successUrl, final String returnUrl) {
        // Bridge calls arrive off the UI thread, so all view work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is replaced on each call. On close, the view is hidden and the page
                // loads the return URL given to the callback, which shadows this method's own
                // returnUrl.
                payAppWebView.setOnPayWebListener(new PayAppWebView.OnPayAppWebViewListener() {
                    @Override
                    public void onClickCloseButton(boolean isSuccess, String returnUrl) {
                        payAppWebView.hiddenPayAppWebView();
                        loadPage(returnUrl);
                    }
                });
                payAppWebView.showPayAppWebView(payAppUrl, successUrl, returnUrl);
            }
        });
    }

    /** Called from the page's thread: buys points in Google Play. */
    public void showGooglePayment(String itemcode, String memid, String payid, String price, String tradeid, String returnurl,
                                  String cIdx, String vIdx, String gIdx, String nIdx) {
        // Nulls from the page become empty strings, so the payment data never holds null.
        final GooglePaymentData data = new GooglePaymentData(nonNull(itemcode), nonNull(memid), nonNull(payid), nonNull(price), nonNull(tradeid),
                nonNull(returnurl), nonNull(cIdx), nonNull(vIdx), nonNull(gIdx), nonNull(nIdx));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread the first time and kept for later purchases, with this
                // activity as both context and listener.
                if (googleInAppManager == null) googleInAppManager = new GoogleInAppManagerV6(ZzangMainActivity.this, ZzangMainActivity.this);
                googleInAppManager.querySkuDetails(data);
            }
        });
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void showLoadingDialog() {
        // The in-app manager's callbacks may come from any thread, so each listener method here
        // posts to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(ZzangMainActivity.this, true);
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.hide();
            }
        });
    }

    @Override
    public void showMessageDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog shown on a finishing activity would have no valid window, so the
                // message is dropped in that case.
                if (isFinishing()) return;
                new AlertDialog.Builder(ZzangMainActivity.this).setTitle(R.string.dialog_default_title_text)
                        .setMessage(msg).setPositiveButton(R.string.label_ok, null).show();
            }
        });
    }

    @Override
    public void completedPayment(final GooglePaymentData googlePaymentData, String price, String point, String bPoint) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a purchase the page moves to the payment's return URL. Without one the
                // page stays where it is.
                if (googlePaymentData != null && !TextUtils.isEmpty(googlePaymentData.getReturnurl())) {
                    loadPage(googlePaymentData.getReturnurl());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-empty INTENT_GO_URL moves the page; any other library
        // result leaves it alone.
        if (requestCode == REQUEST_MYLIBRARY && resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("INTENT_GO_URL"))) {
            loadPage(data.getStringExtra("INTENT_GO_URL"));
        } else if (requestCode == REQUEST_VIEWER && resultCode == RESULT_OK) {
            // An OK return from either viewer reloads the current page in place.
            webView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 리뷰를 쓰거나 지운 작품의 상세 페이지를 다시 읽는다.
        if (ZzangApp.reviewToDetailWebViewReloadId != null) {
            // The flag is cleared before the reload so the page reloads once per flag, not on
            // every resume. The id's value itself is not used here.
            ZzangApp.reviewToDetailWebViewReloadId = null;
            webView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the payment view first, then walks the page history, and only on the first
        // page asks before finishing.
        if (payAppWebView.getVisibility() == PayAppWebView.VISIBLE) {
            payAppWebView.hiddenPayAppWebView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            DialogDefault.Builder builder = new DialogDefault.Builder(this, DialogType.DEFAULT_APP_TERMINATION, false);
            builder.setOnListener(new DialogDefault.Builder.OnDialogDefaultListener() {
                @Override
                public void onKeyDialogListener(DialogDefault d, int dialogType, int id) {
                    // Only the OK button finishes; any other button keeps the activity open.
                    if (id == DialogType.BUTTON_OK) finish();
                }
            });
            builder.onCreate().show();
        }
    }
}
