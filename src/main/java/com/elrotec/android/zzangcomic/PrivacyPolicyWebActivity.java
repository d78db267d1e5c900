/*
 * Loads the intent's URL extra in a full-screen WebView. The default WebViewClient keeps followed
 * links inside this view instead of handing them to a browser.
 */
package com.elrotec.android.zzangcomic;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 이용약관, 개인정보 처리방침 페이지를 보여준다 (INTENT_PRIVACY_GO_URL).
 */
public class PrivacyPolicyWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("INTENT_PRIVACY_GO_URL"));
    }
}
