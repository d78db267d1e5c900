/*
 * Shows EPUB chapters in a WebView. LoadUri fetches a chapter from the book, streams it through
 * the head-style filter into an XmlSerializer, and loads the rewritten XHTML with the chapter's
 * uri as base URL. Every later request from the page goes through
 * NonLeakingWebViewClient.shouldInterceptRequest to onRequest, which answers from the same book,
 * while clicked links are handed to another activity. The view needs an Activity context because
 * the client casts it, and destroy clears a static field found by reflection.
 */
package com.elrotec.android.zzangnovel.epub.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Xml;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangnovel.epub.parser.ResourceResponse;
import com.elrotec.android.zzangnovel.epub.parser.XmlUtil;
import com.elrotec.android.zzangnovel.epub.xmlfilter.HeadStyleSheetElementAddImageSizeFilter;
import com.elrotec.android.zzangnovel.epub.xmlfilter.XmlSerializerToXmlFilterAdapter;

import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlSerializer;

public class EpubWebView30 extends EpubWebView {

    /**
     * Kept because createWebViewClient casts it to Activity; any other kind of context makes that
     * cast throw ClassCastException.
     */
    private Context context;

    public EpubWebView30(Context context) {
        super(context, null);
        this.context = context;

    }

    public EpubWebView30(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    protected void addWebSettings(WebSettings webSettings) {
        webSettings.setDisplayZoomControls(false);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new NonLeakingWebViewClient((Activity) this.context, this);
    }

    @Override
    protected void LoadUri(Uri uri) {
        // Fallback page that is loaded when any step below throws, so the view always receives a
        // document.
        String xhtml = "<html><head /><body>Failed to convert XHTML</body></html>";
        try {
            HeadStyleSheetElementAddImageSizeFilter myXmlFilter = new HeadStyleSheetElementAddImageSizeFilter();
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            XmlSerializerToXmlFilterAdapter transformer = new XmlSerializerToXmlFilterAdapter(serializer);
            // The chain runs reader, myXmlFilter, transformer, serializer: parseXmlResource gives
            // myXmlFilter the reader as parent and parses through transformer as the last filter.
            transformer.setParent(myXmlFilter);
            // The output must be set before the parse starts, because the first startDocument
            // event already writes to it.
            serializer.setOutput(writer);
            LogUtil.d("WebVew30 LoadUri uri = " + uri.toString());
            // parseXmlResource closes the fetched stream; a null response from fetch fails here,
            // lands in the catch, and the fallback page is shown.
            XmlUtil.parseXmlResource(getBook().fetch(uri).getData(), myXmlFilter, transformer);
            xhtml = writer.toString();
            LogUtil.d("xhtml" + " = " + xhtml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the chapter's uri as base, relative links in the page resolve to book paths that
        // reach onRequest, and the XHTML mime type makes the WebView parse the page as XML.
        loadDataWithBaseURL(uri.toString(), xhtml, "application/xhtml+xml", "UTF-8", null);
    }

    /**
     * Always returns a response object: on success it carries the book's data and mime type; if
     * fetch throws or returns null, the client receives error -14 and the page gets an empty mime
     * type with no data.
     */
    protected WebResourceResponse onRequest(String url) {
        LogUtil.d("WebVew30 onRequest url = " + url);
        Uri uri = Uri.parse(url);
        ResourceResponse response = null;
        // Created before the fetch so the failure path still has something to return.
        WebResourceResponse webResourceResponse = new WebResourceResponse("",
                "UTF-8", null);
        try {
            response = getBook().fetch(uri);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (response == null) {
            getWebViewClient().onReceivedError(this, -14,
                    "Unable to find resource in epub", url);
        } else {
            webResourceResponse.setData(response.getData());
            webResourceResponse.setMimeType(response.getMimeType());
        }
        return webResourceResponse;
    }

    @Override
    public void destroy() {
        LogUtil.d("EpubWebView30 destroy");

        super.destroy();

        // Runs after super.destroy. If the field lookup failed when the class loaded, the field is
        // null and this step is skipped; any reflection failure is rethrown as RuntimeException.
        try {
            if (sConfigCallback != null)
                sConfigCallback.set(null, null);
        } catch (Exception e) {

            throw new RuntimeException(e);
        }

    }

    // Static BrowserFrame callback, cleared on destroy so it no longer holds a reference to this view
    private static Field sConfigCallback;

    static {
        // Looked up once when the class loads; if the class or field is missing, the error is only
        // logged and sConfigCallback stays null.
        try {
            Class<?> browserFrameClazz = Class.forName("android.webkit.BrowserFrame");
            sConfigCallback = browserFrameClazz.getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
        } catch (Exception e) {

            LogUtil.e(e);
        }

    }


    /**
     * Holds the Activity through a WeakReference so the client does not keep it alive, but keeps a
     * strong reference to its view for onRequest and onPageLoaded.
     */
    protected static class NonLeakingWebViewClient extends WebViewClient {

        protected WeakReference<Activity> activityRef;

        protected EpubWebView30 epubWebView;

        public NonLeakingWebViewClient(Activity activity, EpubWebView30 epubWebView) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.epubWebView = epubWebView;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            LogUtil.d("onLoadResource : " + url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only %22 is turned back into a quote, for the log; other escapes are left alone, and
            // the decision goes to the default WebViewClient.
            url = url.replaceAll("%22", "\"");
            LogUtil.d("히스토리 shouldOverrideUrlLoading : " + url);

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


            String url = request.getUrl().toString();


            url = url.replaceAll("%22", "\"");
            LogUtil.d("히스토리 shouldOverrideUrlLoading : " + url);

            // Links are opened outside the viewer
            try {
                Activity activity = activityRef.get();
                if (null != activity) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Clearing the component and selector leaves an implicit ACTION_VIEW with
                    // CATEGORY_BROWSABLE, so only activities that accept browsable links can
                    // receive it.
                    activity.startActivity(intent);
                }
            } catch (RuntimeException e) {
                LogUtil.e(e);
            }

            // Returning true in every case keeps the WebView itself from ever navigating away from
            // the chapter.
            return true;
        }

        private void hideWebviewLoadingBar() {
            LogUtil.d("hideWebviewLoadingBar");
        }

        @Override
        public void onPageStarted(WebView webView, String url, android.graphics.Bitmap bitmap) {
            LogUtil.d("onPageStarted : " + webView + ", " + url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String url) {
            // Only logs; onRequest's error -14 for a missing resource ends up here when this
            // client is the view's client.
            LogUtil.d("onReceivedError : " + description + ", failingUrl = " + url);

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Everything except inline base64 XHTML data is served from the epub
            if (!url.contains("data:application/xhtml+xml;charset=utf-8;base64")) {
                // Every other URL, the chapter's base URL included, is answered by onRequest, so a
                // resource the book cannot supply yields an empty response instead of a network
                // load.
                return epubWebView.onRequest(url);
            }else{
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // Tells the view the page has finished, after the default handling.
            epubWebView.onPageLoaded();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {


            try {
                // The dialog is built on the Activity held weakly; an exception while building or
                // showing it is caught and logged.
                AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());

                String message = "SSL Certificate error.";
                // Any other primary error code keeps the generic message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }

                LogUtil.e("onReceivedSslError message(code) = " + message + "(" + error.getPrimaryError() + ")");
                LogUtil.e("onReceivedSslError url = " + error.getUrl());

                builder.setTitle("사용자 확인");
                builder.setMessage(message);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons cancel, so the load never continues past a certificate
                        // error, whichever button is pressed.
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                LogUtil.e(e);
            }

        }
    }
}
