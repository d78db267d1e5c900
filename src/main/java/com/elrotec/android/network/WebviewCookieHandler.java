/*
 * Bridges java.net cookie handling to the Android WebView cookie store, so HTTP code that consults
 * this CookieHandler shares cookies with WebViews. get reads the store's cookie string for the URI
 * and returns it as a single Cookie request header; put copies every Set-Cookie or Set-Cookie2
 * response value into the same store under that URI.
 */
package com.elrotec.android.network;

import android.webkit.CookieManager;

import com.elrotec.android.zzangcomic.util.LogUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WebviewCookieHandler extends CookieHandler {
	private android.webkit.CookieManager webviewCookieManager = android.webkit.CookieManager.getInstance();

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {

		String url = uri.toString();
		String cookie = webviewCookieManager.getCookie(url);

		// getCookie gives null when nothing is stored; the empty string keeps the header list
		// non-null.
		if (cookie == null)
			cookie = "";

		Map<String,List<String>> headers = new HashMap<String,List<String>>();
		headers.put("Cookie", Arrays.asList(cookie));
		return headers;
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		String url = uri.toString();
		try {
			for (String headerKey : responseHeaders.keySet()) {
				// Names are compared case-insensitively, so "set-cookie" is accepted too.
				if (headerKey.equalsIgnoreCase("Set-Cookie") || headerKey.equalsIgnoreCase("Set-Cookie2")) {
					for (String headerValue : responseHeaders.get(headerKey)) {
						webviewCookieManager.setCookie(url, headerValue);
					}
				}
			}
		} catch (NullPointerException e) {
			LogUtil.e(e);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
