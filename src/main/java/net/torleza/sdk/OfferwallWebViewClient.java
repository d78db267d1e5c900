/*
 * Routes WebView load callbacks back to the offer wall activity. The newer error callback forwards
 * only main-frame failures to the older one, which swaps in the bundled error page for a fixed set
 * of network errors. Every finished page load hides the spinner.
 */
package net.torleza.sdk;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OfferwallWebViewClient extends WebViewClient {
    public final FlexOfferwall offerwall;
    public OfferwallWebViewClient(FlexOfferwall offerwall) {
        this.offerwall = offerwall;
    }
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Errors are matched by exact description text. Any description not listed leaves the
        // failed page on screen.
        if (description.equals("net::ERR_INTERNET_DISCONNECTED"))
            offerwall.pageError(description);
        if (description.equals("net::ERR_INSUFFICIENT_RESOURCES"))
            offerwall.pageError(description);
        if (description.equals("net::ERR_SSL_PROTOCOL_ERROR"))
            offerwall.pageError(description);
        if (description.equals("net::ERR_CLEARTEXT_NOT_PERMITTED"))
            offerwall.pageError(description);
        if (description.equals("net::ERR_CONNECTION_TIMED_OUT"))
            offerwall.pageError(description);
        if (description.equals("net::ERR_HTTP_RESPONSE_CODE_FAILURE"))
            offerwall.pageError(description);
        if (description.equals("net::ERR_NAME_NOT_RESOLVED"))
            offerwall.pageError(description);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images or scripts are ignored, so one broken asset does
        // not replace the whole page.
        if (request.isForMainFrame())
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This also runs after the bundled error page loads, so the spinner is hidden whether the
        // remote page succeeded or not.
        offerwall.HideLoading();
    }
}
