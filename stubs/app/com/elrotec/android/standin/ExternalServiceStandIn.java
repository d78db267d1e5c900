/*
 * Stand-in for the sign-in services (Google, Facebook) and the Tapjoy offerwall that the main
 * screen offers: none of their SDKs is part of this build, so each answers that it is not
 * available and the screen tells the user so.
 */
package com.elrotec.android.standin;

import android.app.Activity;

public final class ExternalServiceStandIn {
    public static final String GOOGLE_LOGIN = "Google 로그인";
    public static final String FACEBOOK_LOGIN = "Facebook 로그인";
    public static final String TAPJOY_OFFERWALL = "Tapjoy 오퍼월";

    private ExternalServiceStandIn() {
    }

    /** Starts the service for the activity; false: it is not available in this build. */
    public static boolean start(Activity activity, String service) {
        return false;
    }
}
