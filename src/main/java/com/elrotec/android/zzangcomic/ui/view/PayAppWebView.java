/*
 * Hosts a payment page in an embedded WebView, under a close button, and the whole view starts
 * hidden. A caller passes a page URL, a success URL prefix and a return URL to showPayAppWebView,
 * which resets the success flag and loads the page. Each finished page load whose URL starts with
 * the success prefix sets that flag. Intent-scheme links go to other apps or to a market search,
 * http and https links stay in the WebView, and any other scheme goes to CommonUtil.callBrowser.
 * Pressing close hands the flag and the return URL to the listener, and hiddenPayAppWebView blanks
 * and hides the view.
 */
package com.elrotec.android.zzangcomic.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.ZzangApp;
import com.elrotec.android.zzangcomic.util.AndroidUtil;
import com.elrotec.android.zzangcomic.util.CommonUtil;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangcomic.util.UserAgent;

import java.net.URISyntaxException;

public class PayAppWebView extends LinearLayout {

    private static final String TAG = "PayAppWebView";

    /**
     * The layout is inflated with this view as its root, so inflate returns this same view and
     * lookups through thisView search the inflated children.
     */
    View thisView;
    private Activity activity;
    private Context context;
    /**
     * These three URL fields are written only by showPayAppWebView and keep their last values
     * after the view is hidden.
     */
    private String payAppUrl;
    private String successUrl;
    private String returnUrl;

    private ProgressBar webviewLoadingBarPayApp = null;
    private WebView webviewPayApp = null;
    private ImageButton btnTopClose;

    /**
     * Reset to false on each show and set to true by onPageFinished once a page matches
     * successUrl. A later page in the same session never sets it back to false.
     */
    private boolean isSuccess = false;

    // 리스너
    PayAppWebView.OnPayAppWebViewListener listener;

    public PayAppWebView(Context context) {
        super(context);

        init(context);
    }

    public PayAppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    // 리스너 객체 전달 메소드
    public void setOnPayWebListener(PayAppWebView.OnPayAppWebViewListener listener)
    {
        this.listener = listener;
    }

    private void init(Context context) {
        this.context = context;
        // The cast requires the view to be created with an Activity context, otherwise it throws
        // ClassCastException. The activity is needed later for startActivityIfNeeded.
        this.activity = (Activity)context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thisView = inflater.inflate(R.layout.view_payapp_webview, this);

        btnTopClose = (ImageButton) thisView.findViewById(R.id.btn_top_close);

        btnTopClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the close button does nothing, because the view never
                // hides itself.
                if (listener != null) {
                    listener.onClickCloseButton(isSuccess, returnUrl);
                }
            }
        });

        webviewLoadingBarPayApp = (ProgressBar) thisView.findViewById(R.id.webview_loading_bar_payapp);

        webviewPayApp = (WebView) findViewById(R.id.webview_payapp);
        webviewPayApp.setVerticalScrollbarOverlay(true);

        WebSettings settings = webviewPayApp.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(0);
        settings.setDefaultTextEncodingName("Euc-kr");
        // The default WebView agent string is passed with the market, app version, ID, encrypted
        // phone number and package name to UserAgent.getUserAgent, and its result replaces the
        // default.
        settings.setUserAgentString(UserAgent.getUserAgent(settings.getUserAgentString(),
										ZzangApp.CURRENT_MARKET,
										AndroidUtil.getPackageVersion(context),
										ZzangApp.googleAID,
										ZzangApp.getEnctypedPhoneNum(context, true),
										AndroidUtil.getPackageName(context)));

        webviewPayApp.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the alert is handled here, and the page's
                // script waits until result.confirm runs. The dialog is not cancelable, so the
                // back key cannot leave the result unresolved.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                TextView tv = AndroidUtil.getAlertTitleView(context, null);
                if(tv != null) {
                    dialog.setCustomTitle(tv);
                } else {
                    dialog.setTitle(context.getString(R.string.dialog_default_title_text));
                }

                dialog.setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create().show();

                return true;
            };

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // Same dialog as the alert, but OK answers the page's confirm() with true through
                // result.confirm and Cancel answers false through result.cancel.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                TextView tv = AndroidUtil.getAlertTitleView(context, null);
                if(tv != null) {
                    dialog.setCustomTitle(tv);
                } else {
                    dialog.setTitle(context.getString(R.string.dialog_default_title_text));
                }

                dialog.setMessage(message).setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                webviewLoadingBarPayApp.setProgress(newProgress);
            }
        });

        webviewPayApp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Encoded quotes are restored before parsing, so an extra written as S.x=%22a%22
                // becomes S.x="a" and Intent.parseUri reads it as a quoted string.
                final String trimUrl = url.replaceAll("%22", "\"");

                if (trimUrl.startsWith("intent")) {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(trimUrl, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        LogUtil.d( "Bad URI " + trimUrl + ": " + ex.getMessage());
                        // Returning false lets the WebView try to load the unparsable URL itself.
                        return false;
                    }
                    PackageManager pm = context.getPackageManager();
                    // 실행할 앱이 없으면 마켓에서 패키지 검색
                    if (pm.resolveActivity(intent, 0) == null) {
                        String packageName = intent.getPackage();
                        if (packageName != null) {
                            CommonUtil.callBrowser(context, "market://search?q=pname:" + packageName);
                            return true;
                        }
                        return false;
                    }

                    // BROWSABLE 카테고리로 외부 앱 실행
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing any explicit component makes the system choose the target from the
                    // intent's action, data and categories.
                    intent.setComponent(null);
                    try {
                        // The request code is -1, so no result is returned. startActivityIfNeeded
                        // returns false when this activity itself would be the target, and the
                        // WebView then loads the URL instead.
                        if (activity.startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        LogUtil.e(ex);
                        return false;
                    }
                    return false;
                } else if (trimUrl.startsWith("http:") || trimUrl.startsWith("https:")) {
                    // The link is loaded through the WebView's own loadUrl and then reported as
                    // handled, so it runs through onPageStarted and onPageFinished like any other
                    // page.
                    view.loadUrl(trimUrl);
                }
                else {
                    // Any other scheme, such as tel: or market:, leaves the WebView.
                    CommonUtil.callBrowser(context, trimUrl);
                    return true;
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            private void hideWebviewLoadingBar() {
                webviewLoadingBarPayApp.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webviewLoadingBarPayApp.setVisibility(View.VISIBLE);
                webviewLoadingBarPayApp.setProgress(0);
            }

            ;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Loading stops and the page is replaced by the error page named in a string
                // resource, so the bar is hidden here instead of waiting for the failed load to
                // finish.
                view.stopLoading();
                hideWebviewLoadingBar();
                view.loadUrl(context.getString(R.string.resource_error_html_page));
            }

            ;

            @Override
            public void onPageFinished(WebView view, String url) {
                hideWebviewLoadingBar();

                if(TextUtils.isEmpty(successUrl) == false
                    && url.trim().startsWith(successUrl)) {
                    isSuccess = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error)
            {
                // The handler is copied to a final local so the dialog's button callbacks can
                // reach it.
                final SslErrorHandler sslErrorHandler = handler;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                String message = "SSL Certificate error.";
                switch(error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED :
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH :
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID :
                        message = "The certificate is not yet valid.";
                        break;
                }
                // The numeric primary error code is appended in parentheses, after the text chosen
                // above or after the generic text when no case matched.
                message += "(" + error.getPrimaryError() + ")";
                LogUtil.e("onReceivedSslError message(code) = " + message);
                LogUtil.e("onReceivedSslError url = " + error.getUrl());

                builder.setTitle("\uc0ac\uc6a9\uc790 \ud655\uc778");
                builder.setMessage("\ud574\ub2f9 \ud398\uc774\uc9c0\uc5d0 \ubcf4\uc548(https) \uc778\uc99d\uc774 \ud544\uc694\ud55c \ucf58\ud150\uce20\uac00 \ud3ec\ud568\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.\n\ucf58\ud150\uce20\ub97c \ud45c\uc2dc\ud558\uaca0\uc2b5\ub2c8\uae4c? \ucde8\uc18c\uc2dc \ud654\uba74\uc5d0 \ucf58\ud150\uce20\uac00 \ud45c\uc2dc\ub418\uc9c0 \uc54a\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.");
                builder.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.cancel();
                    }
                });
                builder.setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.cancel();
                    }
                });

                builder.create().show();
            }
        });

        // The view stays hidden until showPayAppWebView makes it visible.
        setVisibility(View.GONE);
    }

    public void showPayAppWebView(String url, String successUrl, String returnUrl) {
        // Any null argument makes the call a no-op, and the earlier URLs, flag and visibility stay
        // as they were.
        if(url == null || successUrl == null || returnUrl == null) {
            return;
        }

        payAppUrl = url;
        this.successUrl = successUrl;
        this.returnUrl = returnUrl;

        // The flag is cleared so a success from an earlier session is not reported again.
        isSuccess = false;

        // Loading and showing are posted to the WebView's queue, so they run on the UI thread
        // after any pending work, and the view only appears together with the new load.
        webviewPayApp.post(new Runnable() {
            @Override
            public void run() {
                webviewPayApp.loadUrl(payAppUrl);
                setVisibility(View.VISIBLE);
            }
        });
    }

    public void hiddenPayAppWebView() {
        if(webviewPayApp != null) {
            // Loading about:blank drops the payment page. The URLs and isSuccess are kept until
            // the next show.
            webviewPayApp.loadUrl("about:blank");
            setVisibility(View.GONE);
        }
    }

    // 리스너 인터페이스 정의
    public interface OnPayAppWebViewListener
    {
        /**
         * isSuccess reports whether any page since the last show reached the success prefix, and
         * returnUrl is the one passed to that show.
         */
        void onClickCloseButton(boolean isSuccess, String returnUrl);
    }
}
