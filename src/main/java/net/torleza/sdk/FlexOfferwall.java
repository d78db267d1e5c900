/*
 * Shows a web-based offer list inside a transparent activity. The launch extras (codes, user key,
 * screen mode and four dp paddings) are read in onCreate or onNewIntent. configureLayout then
 * builds a padded layout holding a spinner and a WebView, and POSTs those same values to the
 * remote page, or loads a bundled error page when no connected network exists. The page drives
 * native actions through the AndroidBroker bridge, and the activity calls page functions such as
 * func_back, func_pause and func_resume on key and lifecycle events. A package-install receiver,
 * kept while the activity lives, reruns FlexTools.cpi_action when a listed package is added.
 */
package net.torleza.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class FlexOfferwall extends AppCompatActivity {

    /**
     * Bound to the looper of the thread that first loads this class. The bridge methods run on a
     * WebView background thread, and they post dialog and finish work here.
     */
    public static final Handler handler = new Handler();
    /**
     * These three fields exist only for the double-request rule in the "close" branch of
     * closeWindow.
     */
    public long currentCloseTime;
    public long lastClosePromptTime;
    public boolean closePromptShown = false;

    /**
     * A null value means no receiver is registered. registerReceiver and unregisterReceiver use
     * this to keep at most one receiver registered at a time.
     */
    protected BroadcastReceiver mReceiver;

    public ProgressBar loadingBar;
    /**
     * These hold the raw extra strings. The padding values are dp counts written as decimal text,
     * and an empty string means zero. All of them are copied verbatim into the request body.
     */
    public String offerCode, userKey, screenMode, paddingTop, paddingLeft, paddingBottom, paddingRight, flexCode;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null for a missing extra. configureLayout dereferences screenMode
        // and the four paddings, so the launcher must supply all of them.
        offerCode = getIntent().getStringExtra("offercode");
        flexCode = getIntent().getStringExtra("flexcode");
        userKey = getIntent().getStringExtra("userkey");
        screenMode = getIntent().getStringExtra("screenMode");
        paddingTop = getIntent().getStringExtra("paddingTOP");
        paddingLeft = getIntent().getStringExtra("paddingLEFT");
        paddingRight = getIntent().getStringExtra("paddingRIGHT");
        paddingBottom = getIntent().getStringExtra("paddingBOTTOM");

        configureLayout();
    }

    /**
     * Builds the whole view tree from scratch and starts a load. onNewIntent calls it again, which
     * replaces the content view, the spinner and the WebView.
     */
    public final void configureLayout() {

        // The status bar is hidden only for the exact value "full"; any other mode keeps it.
        if (screenMode.equals("full")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Together with the transparent layout and WebView backgrounds, this leaves the padded
        // margins see-through.
        final ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);

        int oPadtop = 0;
        int oPadbottom = 0;
        int oPadright = 0;
        int oPadleft = 0;

        getWindow().setBackgroundDrawable(background);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Each padding is converted from dp to pixels, for example "16" at density 2.75 gives
        // round(44.0) = 44 px. An empty string leaves 0, and non-numeric text throws
        // NumberFormatException.
        if (!paddingTop.isEmpty()) {
            oPadtop = Integer.parseInt(paddingTop);
            oPadtop = Math.round(oPadtop * displayMetrics.density);

        }
        if (!paddingLeft.isEmpty()) {
            oPadleft = Integer.parseInt(paddingLeft);
            oPadleft = Math.round(oPadleft * displayMetrics.density);

        }
        if (!paddingRight.isEmpty()) {
            oPadright = Integer.parseInt(paddingRight);
            oPadright = Math.round(oPadright * displayMetrics.density);

        }
        if (!paddingBottom.isEmpty()) {
            oPadbottom = Integer.parseInt(paddingBottom);
            oPadbottom = Math.round(oPadbottom * displayMetrics.density);

        }
        onConfigurationChanged(Resources.getSystem().getConfiguration());

        final LinearLayout.LayoutParams linearlayout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(linearlayout_params);
        ll.setBackgroundColor(0x00000000);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Only taps that no child consumes reach this listener, such as taps in the padded margin.
        // Such a tap records a "top" cancel result and asks the page to close through func_out.
        // The activity finishes directly only when no WebView exists.
        ll.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("returnData", "top");
            setResult(RESULT_CANCELED, intent);
            if (webView != null)
                webView.loadUrl("javascript:func_out();");
            else
                finish();
        });


        ll.setPaddingRelative(oPadleft, oPadtop, oPadright, oPadbottom);
        setContentView(ll);

        loadingBar = new ProgressBar(this);
        // The spinner has a fixed size of 80x300 px. Gravity is set after setLayoutParams, but on
        // the same params object, so it still takes effect when the view is laid out.
        LinearLayout.LayoutParams progress_params = new LinearLayout.LayoutParams(80, 300);
        loadingBar.setLayoutParams(progress_params);
        loadingBar.setBackgroundColor(0x00000000);
        loadingBar.setMinimumHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        progress_params.gravity = Gravity.CENTER;
        ll.addView(loadingBar);

        webView = new WebView(this);
        // The WebView reuses the layout's MATCH_PARENT params object and sits below the spinner in
        // the vertical layout.
        webView.setLayoutParams(linearlayout_params);
        webView.setBackgroundColor(0x00000000);
        webView.setMinimumHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        ll.addView(webView);


        // The spinner stays visible until the first onPageFinished calls HideLoading.
        IntroLoading();

        // registerReceiver returns early while a receiver is held, so unregistering first forces a
        // fresh receiver on every layout pass.
        unregisterReceiver();
        registerReceiver();

        // cpi_action also runs on every resume and whenever a matching package is installed.
        FlexTools.cpi_action(this);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        // Clears any earlier content so the page is fetched fresh, consistent with the
        // LOAD_NO_CACHE mode set below.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();

        // Cookies are accepted and synced before the first request is sent.
        final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(FlexOfferwall.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieSyncMngr.sync();

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Page script reaches AndroidBroker as the global flexjs; only its @JavascriptInterface
        // methods are callable from the page.
        webView.addJavascriptInterface(new AndroidBroker(), "flexjs");
        webView.setLongClickable(false);
        // Consuming long presses stops text selection and context menus inside the page.
        webView.setOnLongClickListener(v -> true);
        webView.setWebViewClient(new OfferwallWebViewClient(this));

        // The body is a set of key=value pairs joined by '&'. Values are appended without
        // encoding, and a null extra becomes the text "null". pageError builds the same string as
        // the error page's query, so both endpoints receive identical parameters.
        String post = "sdkver=4.2.0";
        post += "&offercode=" + offerCode;
        post += "&userkey=" + userKey;
        post += "&screenMode=" + screenMode;
        post += "&paddingTOP=" + paddingTop;
        post += "&paddingBOTTOM=" + paddingBottom;
        post += "&paddingLEFT=" + paddingLeft;
        post += "&paddingRIGHT=" + paddingRight;
        post += "&flexcode=" + flexCode;
        String networkStatus = "no";
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        // The label becomes "wifi" for any available, connected active network, whatever its type.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected()) {
            networkStatus = "wifi";
        }

        if (networkStatus.equals("wifi")) {
            webView.postUrl("https://api.torleza.net/offerwall/index.php", post.getBytes());
        } else {
            // With no usable network, the bundled error page is shown instead, and the parameters
            // travel in its query string.
            webView.loadUrl("file:///android_asset/error.html?" + post);
        }
    }

    /**
     * Replaces every launch value with the new extras (a missing extra becomes null) and rebuilds
     * the layout. A null intent keeps the old values but still rebuilds.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            offerCode = intent.getStringExtra("offercode");
            flexCode = intent.getStringExtra("flexcode");
            userKey = intent.getStringExtra("userkey");
            screenMode = intent.getStringExtra("screenMode");
            paddingTop = intent.getStringExtra("paddingTOP");
            paddingLeft = intent.getStringExtra("paddingLEFT");
            paddingRight = intent.getStringExtra("paddingRIGHT");
            paddingBottom = intent.getStringExtra("paddingBOTTOM");
            setIntent(intent);
        }

        configureLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the activity returns to the foreground, this re-creates the install receiver,
        // reruns cpi_action and then notifies the page.
        unregisterReceiver();
        registerReceiver();

        FlexTools.cpi_action(this);

        if (webView != null)
            webView.loadUrl("javascript:func_resume();");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // webView is dereferenced without a check because onCreate always calls configureLayout.
        // Nulling the fields afterwards makes any late dialog or key callback skip its page call.
        unregisterReceiver();

        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();

        webView = null;
        loadingBar = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the page's func_back, which decides whether to close. The activity
        // finishes directly only when the WebView is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView != null) {
                webView.loadUrl("javascript:func_back();");
            } else {
                Intent intent = new Intent();
                intent.putExtra("returnData", "");
                setResult(RESULT_CANCELED, intent);
                finish();
            }

        }

        // Every key is reported as handled, including keys other than back.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null)
            webView.loadUrl("javascript:func_pause();");
    }

    /**
     * Replaces the current page with the bundled error page, carrying the same parameters as the
     * original request.
     */
    public void pageError(String msg) {
        String post = "sdkver=4.2.0";
        post += "&offercode=" + offerCode;
        post += "&userkey=" + userKey;
        post += "&screenMode=" + screenMode;
        post += "&paddingTOP=" + paddingTop;
        post += "&paddingBOTTOM=" + paddingBottom;
        post += "&paddingLEFT=" + paddingLeft;
        post += "&paddingRIGHT=" + paddingRight;
        post += "&flexcode=" + flexCode;
        webView.loadUrl("file:///android_asset/error.html?" + post);
    }

    public void IntroLoading() {
        if (loadingBar != null)
            loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * The field is nulled after hiding, so only the first call takes effect and later calls do
     * nothing.
     */
    public void HideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
            loadingBar = null;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Only the dialog methods and closeWindow post to the handler. The other methods call
     * startActivity or FlexTools directly from the bridge thread.
     */
    public class AndroidBroker {

        @JavascriptInterface
        public String some_action(String action, String msg, String msg2) {
            return FlexTools.someAction(FlexOfferwall.this, action, msg, msg2);
        }

        @JavascriptInterface
        public void confirm(final String msg, final String btn_name1, final String btn_action1, final String btn_name2, final String btn_action2) {
            FlexOfferwall.handler.post(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(FlexOfferwall.this);
                builder.setMessage(Html.fromHtml(msg)).setCancelable(false)
                        .setPositiveButton(btn_name1, (dialog, id) -> {
                            if (webView != null)
                                webView.loadUrl("javascript:func_confirm1('" + btn_action1 + "');");
                            dialog.cancel();
                        })
                        .setNegativeButton(btn_name2, (dialog, id) -> {
                            if (webView != null)
                                webView.loadUrl("javascript:func_confirm2('" + btn_action2 + "');");
                            dialog.cancel();
                        });

                builder.show();
            });

        }

        @JavascriptInterface
        public void alert(final String msg, final String btn_name, final String action) {
            FlexOfferwall.handler.post(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(FlexOfferwall.this);
                builder.setMessage(Html.fromHtml(msg)).setCancelable(false)
                        .setNegativeButton(btn_name, (dialog, id) -> {
                            if (!action.isEmpty() && webView != null)
                                webView.loadUrl("javascript:func_alert_action('" + action + "');");
                            dialog.cancel();
                        });
                builder.show();
            });
        }

        @JavascriptInterface
        public void confirm_three(final String msg, final String btn_name1, final String btn_action1, final String btn_name2, final String btn_action2, final String btn_name3, final String btn_action3) {
            FlexOfferwall.handler.post(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(FlexOfferwall.this);
                builder.setMessage(Html.fromHtml(msg)).setCancelable(false)
                        .setPositiveButton(btn_name1, (dialog, id) -> {
                            if (webView != null)
                                webView.loadUrl("javascript:func_confirm1('" + btn_action1 + "');");
                            dialog.cancel();
                        })
                        .setNegativeButton(btn_name2, (dialog, id) -> {
                            if (webView != null)
                                webView.loadUrl("javascript:func_confirm2('" + btn_action2 + "');");
                            dialog.cancel();
                        })
                        .setNeutralButton(btn_name3, (dialog, id) -> {
                            if (webView != null)
                                webView.loadUrl("javascript:func_confirm3('" + btn_action3 + "');");
                            dialog.cancel();
                        });

                builder.show();
            });
        }

        @JavascriptInterface
        public void insert_cpi(String cpiId, String cpiPackage, String cpiName, String cpiToken) {
            // Hands the offer's id, package, name and token to FlexTools for storage.
            FlexTools.insert_cpi_data(FlexOfferwall.this, cpiId, cpiPackage, cpiName, cpiToken);
        }

        @JavascriptInterface
        public void outlink(String url) {
            // Opens the URL in whichever app handles ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if none does.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public String get_adid() {
            return FlexTools.getAdid(FlexOfferwall.this);
        }

        @JavascriptInterface
        public void send_permission() {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void reload_app(String offerCode, String flexCode, String userKey, String screenMode, String marginTop, String marginLeft, String marginRight, String marginBottom) {
            Intent i = new Intent(FlexOfferwall.this, FlexOfferwall.class);
            i.putExtra("offercode", offerCode);
            i.putExtra("flexcode", flexCode);
            i.putExtra("userkey", userKey);
            i.putExtra("screenMode", screenMode);
            i.putExtra("paddingTOP", marginTop);
            i.putExtra("paddingLEFT", marginLeft);
            i.putExtra("paddingRIGHT", marginRight);
            i.putExtra("paddingBOTTOM", marginBottom);
            i.putExtra("returnData", "");
            setResult(RESULT_CANCELED, i);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        }

        @JavascriptInterface
        public void closeWindow(String action, String msg) {
            Intent intent = new Intent();
            handler.post(() -> {
                switch (action) {
                    case "out":
                        intent.putExtra("returnData", "top");
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        break;
                    case "exit":
                        intent.putExtra("returnData", "");
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;

                    case "close":
                        // A second close request within two seconds of the toast really closes
                        currentCloseTime = System.currentTimeMillis();
                        // For example, a first request at t=10000 shows the toast and stores
                        // 10000. A second at 11500 gives 1500 ≤ 2000, so the flag stays set and
                        // the process exits. A second at 12500 instead resets the flag and shows
                        // the toast again.
                        if (currentCloseTime - lastClosePromptTime > 2000) {
                            closePromptShown = false;
                        }
                        if (!closePromptShown) {
                            closePromptShown = true;
                            lastClosePromptTime = System.currentTimeMillis();
                            FlexTools.someAction(FlexOfferwall.this, "toast", msg, "");
                        } else {
                            intent.putExtra("returnData", "");
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            System.exit(0);
                        }
                        break;

                    default:
                        intent.putExtra("returnData", "");
                        setResult(RESULT_CANCELED, intent);
                        finish();
                        break;

                }

            });
        }

        @JavascriptInterface
        public void share_link(String title, String subject, String text) {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            Intent createChooser = Intent.createChooser(sharingIntent, title);
            startActivity(createChooser);
        }

        @JavascriptInterface
        public String getWidevine() {
            // getWidevine is queried with the key "widevine" here and "level" in getWidevineLevel,
            // and each result is returned to the page unchanged.
            return FlexTools.getWidevine("widevine");
        }

        @JavascriptInterface
        public String getWidevineLevel() {
            return FlexTools.getWidevine("level");
        }

    }

    /**
     * Listens only for package additions, which requires the "package" data scheme on the filter.
     */
    public void registerReceiver() {

        if (mReceiver != null) {
            return;
        }
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentfilter.addDataScheme("package");
        mReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // For data such as package:com.example.app, the scheme-specific part is the
                // package name. requireNonNull throws if the broadcast carries no data.
                String str = Objects.requireNonNull(intent.getData()).getSchemeSpecificPart();
                // cpi_action reruns only when the package name occurs as a substring of the
                // "PLCheckCpi" value returned by someAction.
                if ((!Objects.equals(intent.getAction(), "")) && (intent.getAction() != null) && (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) && (FlexTools.someAction(FlexOfferwall.this, "get", "PLCheckCpi", "").contains(str))) {
                    FlexTools.cpi_action(FlexOfferwall.this);
                }
            }
        };
        FlexOfferwall.this.registerReceiver(mReceiver, intentfilter);
    }

    /**
     * Does nothing when no receiver is held. Clearing the field afterwards lets the next
     * registerReceiver create a new one.
     */
    public void unregisterReceiver() {
        if (this.mReceiver != null) {
            unregisterReceiver(this.mReceiver);
            this.mReceiver = null;
        }
    }


}
