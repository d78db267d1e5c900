/*
 * Builds the ongoing media-style notification for a text-to-speech MediaBrowserServiceCompat. The
 * constructor prepares four PendingIntents that start TTSService again with an int extra
 * "ACTION_NOTIFICATION_BUTTON" of 0 (exit), 1 (previous row), 2 (play/pause) or 3 (next row), and
 * then clears the app's notifications. getNotification reads metadata and playback state from the
 * session's controller, creates the channel on Android O and above, and builds a notification
 * linked to the session token. The caller must set both metadata and playback state on the session
 * before asking for a notification.
 */
package com.elrotec.android.zzangcomic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.MuExtensions;
import com.elrotec.android.zzangcomic.util.LogUtil;

public class TTSNotificationManager {
    private static final String TAG = "TTSNotificationManager";
    /**
     * Kept as a String; an int notification id for NotificationManager.notify has to be derived
     * from it by the caller.
     */
    public static final String NOTIFICATION_ID = getNotificationID();
    public static String getNotificationID() { return "25161044";}

    /**
     * Same id is used to look up the channel in createChannel and to post through the builder, so
     * the two must stay in step.
     */
    private static final String CHANNEL_ID = getChannelID();
    public static String getChannelID(){
        return "com.andromu.ztcomics.tts.channel";
    }
    /**
     * Serves as the Context for system services, intents, resources and the builder.
     */
    private final MediaBrowserServiceCompat mediaService;
    private final NotificationManager mNotificationManager;

    /**
     * All four target TTSService and differ only in request code and the button extra; TTSService
     * decides what each tap does from that extra.
     */
    private final PendingIntent exitPendingIntent;
    private final PendingIntent prevRowPendingIntent;
    private final PendingIntent playPauseCastPendingIntent;
    private final PendingIntent nextRowPendingIntent;

    private RemoteViews remoteViewsBigMedia = null;
    public TTSNotificationManager(MediaBrowserServiceCompat mediaService){
        this.mediaService = mediaService;

        // May be null; the constructor checks it before cancelAll.
        mNotificationManager = (NotificationManager) this.mediaService.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent exitIntent = new Intent(mediaService, TTSService.class).putExtra("ACTION_NOTIFICATION_BUTTON", 0);

        // Each intent needs its own request code (0 to 3) because the system ignores extras when
        // matching PendingIntents, so one shared code would return the same PendingIntent for
        // every button.
        exitPendingIntent = PendingIntent.getService(mediaService, 0, exitIntent, MuExtensions.Companion.getPendingIntentFlags(0));

        Intent prevRowIntent = new Intent(mediaService, TTSService.class).putExtra("ACTION_NOTIFICATION_BUTTON", 1);

        prevRowPendingIntent = PendingIntent.getService(mediaService, 1, prevRowIntent, MuExtensions.Companion.getPendingIntentFlags(0));

        Intent playPauseCastIntent = new Intent(mediaService, TTSService.class).putExtra("ACTION_NOTIFICATION_BUTTON", 2);

        playPauseCastPendingIntent = PendingIntent.getService(mediaService, 2, playPauseCastIntent, MuExtensions.Companion.getPendingIntentFlags(0));

        Intent nextRowIntent = new Intent(mediaService, TTSService.class).putExtra("ACTION_NOTIFICATION_BUTTON", 3);

        nextRowPendingIntent = PendingIntent.getService(mediaService, 3, nextRowIntent, MuExtensions.Companion.getPendingIntentFlags(0));

        if (mNotificationManager != null) {
            // Removes every notification this app has posted, including any player notification
            // left from an earlier service instance.
            mNotificationManager.cancelAll();

        }
    }


    /**
     * Only logs; no notification is cancelled and nothing is released here.
     */
    public void onDestroy() {
        LogUtil.d(TAG + " onDestroy: ");
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * Builds a new Notification from the session's current state on each call, so calling it again
     * after a play/pause change refreshes the toggle icon.
     */
    public Notification getNotification(MediaSessionCompat mediaSession){
        return buildNotification(mediaSession).build();
    }

    private NotificationCompat.Builder buildNotification(MediaSessionCompat mediaSession) {
        // getMetadata and getPlaybackState return null until the session has set them, and the
        // next lines then throw, so the session must be populated first.
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        MediaDescriptionCompat description = mediaMetadata.getDescription();
        PlaybackStateCompat playbackState = controller.getPlaybackState();

        // Channels are required from API 26; the check inside createChannel makes the call on
        // every build inexpensive.
        if(isAndroidOOrHigher()){
            createChannel();
        }

        int[] showCaseCompactIdx = new int[]{1, 2, 3, 4};
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mediaService, CHANNEL_ID);
        // Actions keep the index order 0 previous, 1 play/pause, 2 next, 3 close. The play/pause
        // icon is manual_on while STATE_PLAYING and manual_off otherwise. Dismissing the
        // notification sends a media-button ACTION_STOP to the service.
        builder
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setLargeIcon(description.getIconBitmap())
                .setAutoCancel(false)
                .setOngoing(true)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mediaService, PlaybackStateCompat.ACTION_STOP))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .addAction(R.drawable.viewer_v_prev_on, "PreRowMove", prevRowPendingIntent)
                .addAction(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING ? R.drawable.viewer_v_manual_on : R.drawable.viewer_v_manual_off, "", playPauseCastPendingIntent)
                .addAction(R.drawable.viewer_v_next_on, "NextRowMove", nextRowPendingIntent)
                .addAction(R.drawable.v_pop_btn_del, "CloseNoti", exitPendingIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(showCaseCompactIdx)
                        .setMediaSession(mediaSession.getSessionToken()))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        ;

        if(remoteViewsBigMedia != null) {
            builder.setCustomBigContentView(remoteViewsBigMedia);
        }

        return builder;
    }

    @RequiresApi(26)
    private void createChannel(){
        // Only creates the channel when it is missing, so settings the user changed on an existing
        // channel stay in effect.
        if(mNotificationManager.getNotificationChannel(CHANNEL_ID) == null){
            String name = mediaService.getString(R.string.app_name) + " TTSPlayer";
            String description = mediaService.getString(R.string.app_name) + " TTSPlayer Notification";
            // On O and above the channel importance, LOW here and so without sound, decides
            // behaviour; the builder's PRIORITY_HIGH only applies on older versions.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            mNotificationManager.createNotificationChannel(channel);
        }
    }

    private boolean isAndroidOOrHigher(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
