package com.elrotec.android.fcm.util;

import android.content.Context;

import com.elrotec.android.zzangcomic.util.LogUtil;

public final class CommonUtilities {

	// give your server registration url here
	public static final String SERVER_URL = "https://mobile.toonsite.example:8452";
	public static final String SERVER_URL_UN = "http://app.pushsite.example";
	
	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID"; /// Place here your Google project id

	public static final String APP_PATH = "ZZANGCOMIC";
	
	/**
	 * These paths are relative and are meant to be appended to a server base URL such as
	 * SERVER_URL.
	 */
	public static final String REGISTER_URL = "/xml/android/gcm_auto.asp";
	public static final String UNREGISTER_URL = "/gcm/gcm_auto_unregister.asp";
	
	public static final String TAG = "[CommonUtilities]";
	
	/**
	 * Broadcast action name. Sender and receiver must use exactly this string or the broadcast is
	 * not delivered.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.elrotec.android.bell365hybrid.gcm.DISPLAY_MESSAGE";

	// Push data keys
	public static final String EXTRA_REPLY_PUSH_TYPE = "gcm_type";
	public static final String EXTRA_LINK_TYPE = "linkType";
	public static final String EXTRA_LINK_URL = "linkUrl";

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_IMAGE_URL = "imgUrl";
	public static final String EXTRA_BIG_IMAGE_URL = "bigImgUrl";
	public static final String EXTRA_BODY = "body";
	public static final String EXTRA_REPLY_CONTENTS_ID = "contentId";
	public static final String EXTRA_PUSH_ID = "pushId"; //PUSH 클릭 응답데이타..
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Writes the given message to the debug log.
	 *
	 * @param context application's context.
	 * @param message message to be logged.
	 */
	public static void displayMessage(Context context, String message) {
	    // Appending an empty string turns a null message into the text "null", so LogUtil.d never
	    // receives null.
	    LogUtil.d(message+"");
	}
	
}
