/*
 * Relays a tapped push notification to the intro screen, copying the three push extras unchanged
 * (null when absent), and then closes itself.
 */
package com.elrotec.android.zzangcomic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 푸시 알림을 눌렀을 때 열리는 화면. It hands the push id and its link to the intro, which reports
 * the opening and takes the link on to the main screen.
 */
public class PopGCM extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ZzangIntroActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the intro in a fresh task and drops any screens
        // the app already had open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("pushId", getIntent().getStringExtra("pushId"));
        intent.putExtra("linkType", getIntent().getStringExtra("linkType"));
        intent.putExtra("linkUrl", getIntent().getStringExtra("linkUrl"));
        startActivity(intent);
        finish();
    }
}
