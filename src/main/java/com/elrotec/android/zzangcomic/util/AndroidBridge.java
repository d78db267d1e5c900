/*
 * Exposes the phone number and device identifiers to page script in a WebView. Each
 * @JavascriptInterface method delegates to a ZzangApp static helper using the stored context, and
 * only annotated public methods are callable from JavaScript.
 */
package com.elrotec.android.zzangcomic.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.elrotec.android.zzangcomic.ZzangApp;

public class AndroidBridge {
    private static final String TAG = "[AndroidBridge]";

    private Context context;

    public AndroidBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getPhoneNum() {
         return ZzangApp.getPhoneNum(context);
    }

    @JavascriptInterface
    public String getDeviceId() {
        return ZzangApp.getGoogleAID(context);
    }

    /**
     * isImp is passed unchanged to ZzangApp, which decides how it affects the encrypted value.
     */
    @JavascriptInterface
    public String getEncryptPhoneNumber(boolean isImp) {
        return ZzangApp.getEnctypedPhoneNum(context, isImp);
    }

    @JavascriptInterface
    public String getEncryptDeviceId(boolean isImp) {
        return ZzangApp.getEncryptedGoogleAID(context);
    }

}
