/*
 * Holds nothing but a private static log tag string.
 */
package com.elrotec.android.zzangcomic.util;

public class ApplicationCache {
	private static final String TAG = "[ApplicationCache]";
}
