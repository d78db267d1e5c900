/*
 * Reads a novel aloud row by row with the platform text-to-speech engine and exposes that speech
 * as a media session with a foreground notification. A caller gets the running instance from
 * getInstance and hands it the rows with createTTSPlayer. Playback is then driven through playTTS,
 * pauseTTS and stopTTS, which are reached directly or from session callbacks, media keys,
 * notification-button intents, noisy-output broadcasts and audio focus changes. The shared state
 * is rowIndex (the current row) plus standbyIndex and lastPlayIndex, which together let a paused
 * row resume near the last spoken character. The session's playback state doubles as the player's
 * state: playTTS reads it to choose between starting a row fresh and resuming it. Each finished
 * utterance advances rowIndex and calls playTTS again, so speech chains through the rows until it
 * runs past the end, where stopTTS rewinds to row 0.
 */
package com.elrotec.android.zzangcomic.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.MuExtensions;
import com.elrotec.android.zzangcomic.util.LogUtil;
import com.elrotec.android.zzangnovel.message.NovelResMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The service registers itself as the audio focus listener, so focus changes from each
 * requestAudioFocus call come back to onAudioFocusChange.
 */
public class TTSService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Returns the instance stored by onCreate and cleared by onDestroy, so it is null whenever the
     * service is not alive and callers must check for that.
     */
    public static TTSService getInstance() {
        return ttsService;
    }

    private static final String TAG = "TTSService";

    /**
     * Assigned at the end of onCreate, after the session exists, so getInstance never hands out an
     * instance without a session.
     */
    private static TTSService ttsService = null;
    /**
     * Key of an int extra read by onStartCommand; the values 0 to 3 pick close, previous row,
     * play/pause toggle and next row, and a missing extra reads as -1, which matches no case.
     */
    public static final String ACTION_NOTIFICATION_BUTTON = "ACTION_NOTIFICATION_BUTTON";
    public static final String INTENT_EXTRA_NOTIFICATION = "INTENT_EXTRA_NOTIFICATION";

    public static final String MEDIASESSIONCOMPAT_ACTION_MEDIA_PLAY = "MEDIASESSIONCOMPAT_ACTION_MEDIA_PLAY";
    public static final String MEDIASESSIONCOMPAT_ACTION_MEDIA_PAUSE = "MEDIASESSIONCOMPAT_ACTION_MEDIA_PAUSE";
    public static final String MEDIASESSIONCOMPAT_ACTION_PLAYBACK_SPEED = "MEDIASESSIONCOMPAT_ACTION_PLAYBACK_SPEED";

    private MediaSessionCompat mediaSessionCompat;
    private MediaMetadataCompat.Builder metadataBuilder;
    private PlaybackStateCompat.Builder playbackstateBuilder;

    private Notification notification;
    private TTSNotificationManager ttsNotificationManager;

    private NoisyReceiver noisyReceiver;
    /**
     * Static, so the lock outlives a single service instance; null means no lock is held, and
     * initWifiLock and releaseWifiLock both rely on that.
     */
    private static WifiManager.WifiLock wifiLock = null;

    // TTS 플레이어 썸네일 이미지를 보여주기 위한 처리
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private NovelResMessage novelResMessage;
    /**
     * Each row is trimmed and spoken as one utterance; blank rows are skipped by playTTS and by
     * the row-step buttons.
     */
    private ArrayList<String> novelContents;
    private int rowIndex = 0;
    /**
     * Character offset into the trimmed current row where the utterance being spoken began;
     * onRangeStart adds it to the engine's offsets to get row positions.
     */
    private int standbyIndex = 0;
    /**
     * Start offset of the last reported range, relative to the current utterance rather than the
     * row; playTTS folds it into standbyIndex on resume.
     */
    private int lastPlayIndex = 0;
    private TextToSpeech tts;

    private AudioManager audioManager;
    private boolean isServiceInStartedState = false;

    private static final int TTS_PLAY_STATE_NONE = 1000;
    private static final int TTS_PLAY_STATE_PLAYREADY = 1001;
    private static final int TTS_PLAY_STATE_PLAY = 1002;
    private static final int TTS_PLAY_STATE_PAUSE = 1003;
    private static final int TTS_PLAY_STATE_STOP = 1004;

    // TTS 재생 상태 저장하기 위한 변수
    private int currentTTSPlayerState = TTS_PLAY_STATE_NONE;

    /**
     * Shared by every speak call; initTTS stores a null utterance id in it, and startSpeak passes
     * the text itself as the id instead.
     */
    private final Bundle ttsParams = new Bundle();
    /**
     * False only between a focus loss that paused active speech and the next focus gain, so a gain
     * resumes only speech that the loss interrupted.
     */
    private boolean isUserPause = true;


    //미디어 플레이어 버튼 클릭 시 빠른 클릭, 느린 클릭 구별을 위한 변수
    private boolean isMediaplayerButtonTwoClick = false;

    public static final String MEDIAPLAYER_PLAYBACK_SPEED_X0_5 = "0.5";
    public static final String MEDIAPLAYER_PLAYBACK_SPEED_X0_8 = "0.8";
    public static final String MEDIAPLAYER_PLAYBACK_SPEED_X1_0 = "1.0";
    public static final String MEDIAPLAYER_PLAYBACK_SPEED_X1_2 = "1.2";
    public static final String MEDIAPLAYER_PLAYBACK_SPEED_X1_5 = "1.5";
    public static final String MEDIAPLAYER_PLAYBACK_SPEED_X2_0 = "2.0";

    public static final int CLICK_BUTTUN_DELAY_TIME_1000 = 1000;
    public static final int CLICK_BUTTUN_DELAY_TIME_200 = 200;


    public static boolean isSeekBarFromUser = false;


    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.d("==================TTSService.onCreate()=========================");
        // The session must exist before anything else runs, because setMediaPlaybackState and the
        // callbacks all go through mediaSessionCompat.
        initMediaSession();

        initNoisyReceiver();
        TTSService.ttsService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("==================TTSService.onStartCommand()=========================");
        // Lets a media-key intent delivered to the service reach the session callback's
        // onMediaButtonEvent before the notification-button extra is checked.
        MediaButtonReceiver.handleIntent(mediaSessionCompat, intent);

        try {
            // A null intent throws here and lands in the catch, which stops the service.
            int type = intent.getIntExtra(ACTION_NOTIFICATION_BUTTON, -1);
            LogUtil.d("type = " + type);
            switch (type) {
                // Button type 0 closes the service, type 2 toggles play and pause, and types 1
                // and 3 move one line back or on within the text, skipping blank lines as playTTS
                // does. The move drops the resume offsets and speaks from that line if speech was
                // playing; if paused, the line waits for the next play. Any exception stops the
                // service.
                case 0:
                    closeService();
                    break;

                case 1:
                case 3:
                    int row = rowIndex;
                    do {
                        // type - 2 is -1 for type 1 and +1 for type 3. Example: rowIndex 5 with
                        // row 4 blank and row 3 filled, type 1 gives 4 (blank, keep going) then 3,
                        // which is kept. If only blank rows remain before an edge, row falls out
                        // of range and nothing changes.
                        row += type - 2;
                    } while (row >= 0 && row < novelContents.size() && TextUtils.isEmpty(novelContents.get(row).trim()));
                    if (row >= 0 && row < novelContents.size()) {
                        // Captured before pauseTTS, which stops the engine and would make
                        // isSpeaking false.
                        boolean isPlaying = tts.isSpeaking();
                        pauseTTS();
                        rowIndex = row;
                        clearAll();
                        // When speech was paused, the session state remains PAUSED, so the next
                        // playTTS takes its resume branch with both offsets at 0 and speaks the
                        // new row from its start.
                        if (isPlaying) {
                            playTTS();
                        }
                    }
                    break;

                case 2:
                    if (tts != null && tts.isSpeaking()) {
                        pauseTTS();
                    } else {
                        playTTS();
                    }
                    break;
            }
        } catch (Exception e) {
            stopSelf();
            LogUtil.e(e);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LogUtil.d( TAG + " onTaskRemoved()");
    }

    @Override
    public void onDestroy() {
        LogUtil.d("==================TTSService.onDestroy()=========================");

        try {
            if (audioManager != null) {
                // Focus is abandoned before the engine shuts down, so no focus callback reaches a
                // service whose engine is already gone.
                audioManager.abandonAudioFocus(this);
            }

            if (tts != null) {
                tts.shutdown();
                tts = null;
            }

            mediaSessionCompat.release();
            if (noisyReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, which the first catch logs.
                unregisterReceiver(noisyReceiver);
                noisyReceiver = null;
            }

            TTSService.ttsService = null;
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, whose id is the app name, with no extras.
        return new BrowserRoot(getString(R.string.app_name), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No browsable children are offered; clients only use the session for transport control
        // and metadata.
        result.sendResult(null);
    }

    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
        mediaSessionCompat = new MediaSessionCompat(getApplicationContext(), "TTSService", mediaButtonReceiver, null);

        mediaSessionCompat.setCallback(mediaSessionCallback);
        // Asks the session to deliver transport controls and media keys to mediaSessionCallback.
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mediaSessionCompat.setActive(true);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        // Request code 0; the flags come from the shared helper and are applied to base flags of
        // 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, MuExtensions.Companion.getPendingIntentFlags(0));
        mediaSessionCompat.setMediaButtonReceiver(pendingIntent);

        // Publishing the token lets browser clients and the system connect to this session.
        setSessionToken(mediaSessionCompat.getSessionToken());
        ttsNotificationManager = new TTSNotificationManager(this);

        // Get the ImageLoader instance and create the display options
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }

        imageLoader = ImageLoader.getInstance();
        // The default book image stands in both while a thumbnail loads and when its URI is empty.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default)
                .showImageForEmptyUri(R.drawable.book_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();

        // In STATE_NONE neither of playTTS's speaking branches matches, so no speech starts until
        // the engine's onInit moves the session to CONNECTING.
        setMediaPlaybackState(PlaybackStateCompat.STATE_NONE);

        // 무음 음악 재생

        final MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.silence);

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mMediaPlayer.release();
            }
        });
        mMediaPlayer.start();
    }

    // 오디오 출력이 바뀌어 소리가 새어 나갈 때 재생 일시 정지
    private class NoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG + "NoisyReceiver onReceive \uc774\ubca4\ud2b8 \ud638\ucd9c ************************************************");
            // pauseTTS acts only while the engine is speaking, so a broadcast during silence
            // changes nothing.
            pauseTTS();
        }
    }

    private void initNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new NoisyReceiver();
            // The platform sends this broadcast when audio output is about to move to the speaker,
            // for example when headphones are unplugged.
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(noisyReceiver, filter);
        }
    }

    /**
     * Reuses one builder and posts a fresh state each time; pause is advertised only while playing
     * and play in every other state, with the position unknown and a speed of 0.
     */
    private void setMediaPlaybackState(int state) {
        if (playbackstateBuilder == null) {
            playbackstateBuilder = new PlaybackStateCompat.Builder();
        }

        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        } else {
            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        }

        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
    }

    private void initMediaSessionMetadata() {
        LogUtil.d( "initMediaSessionMetadata()");
        // Nothing is published when no novel is set. With a thumbnail URL the metadata is built in
        // the asynchronous load callback, and a failed or cancelled load publishes nothing;
        // without a URL it is built at once from the default image.
        if (novelResMessage != null) {
            if (metadataBuilder == null) {
                metadataBuilder = new MediaMetadataCompat.Builder();
            }

            if (!TextUtils.isEmpty(novelResMessage.getThumbnailUrl())) {
                imageLoader.loadImage(novelResMessage.getThumbnailUrl(), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
                        // 썸네일 이미지 백그라운드 처리
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, loadedImage);
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, novelResMessage.getTitle());
                        // The subtitle is the volume number and sub-title joined by one space.
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, novelResMessage.getVolumeNum() + " " + novelResMessage.getTitleSub());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, novelResMessage.getTitle());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, novelResMessage.getWriterName());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.app_name));
                        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);				// 현재 재생 중인 트랙 번호
                        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);                // 총 1개의 트랙

                        mediaSessionCompat.setMetadata(metadataBuilder.build());
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
            } else {	// 기본 썸네일 사용
                LogUtil.d( "initMediaSessionMetadata \uc378\ub124\uc77c \uc8fc\uc18c\uac00 null :: \uae30\ubcf8 \uc378\ub124\uc77c \uc0ac\uc6a9");
                Drawable drawable = getResources().getDrawable(R.drawable.book_default);
                // The cast requires book_default to resolve to a bitmap drawable; any other
                // drawable type throws ClassCastException here.
                Bitmap loadedImage = ((BitmapDrawable)drawable).getBitmap();

                // 썸네일 이미지 백그라운드 처리
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, loadedImage);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, novelResMessage.getTitle());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, novelResMessage.getVolumeNum() + " " + novelResMessage.getTitleSub());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, novelResMessage.getTitle());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, novelResMessage.getWriterName());
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.app_name));
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);				// 현재 재생 중인 트랙 번호
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);                // 총 1개의 트랙

                mediaSessionCompat.setMetadata(metadataBuilder.build());
            }
        }
    }

    /**
     * Maps session transport controls onto playTTS, pauseTTS and stopTTS.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            playTTS();
        }

        @Override
        public void onPause() {
            super.onPause();
            pauseTTS();
        }

        @Override
        public void onStop() {
            super.onStop();
            stopTTS();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            LogUtil.d(TAG + " onSeekTo pos = " + pos);

            try {
                pauseTTS();
                // The seek position is taken as a row index, not a time. Example: seeking to 12
                // pauses, sets row 12, clears offsets, and playTTS resumes from PAUSED with offset
                // 0, so row 12 is spoken from its start.
                rowIndex = (int)pos;
                clearAll();
                playTTS();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            LogUtil.d(TAG + " Processing media button: " + event);

            // Only the first key-down is handled, so a press-and-release or a held key toggles
            // once.
            if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
                return false;
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // All three keys toggle on the engine's speaking state rather than the key's
                    // meaning, so a PAUSE key on silent playback starts speech.
                    if (tts != null && tts.isSpeaking()) {
                        pauseTTS();
                    } else {
                        playTTS();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:

                    onStop();
                    return true;

                case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // Skip and seek keys are consumed without any action, so nothing moves through
                    // the text on them.
                    return true;
                default:
                    break;
            }

            // Any other key is reported as unhandled.
            return false;
        }

    };

    // 오디오 포커스 잡기
    private boolean successfullyRetrievedAudioFocus() {
        // The manager is fetched on first use. Focus is requested for the music stream as a
        // lasting gain on every playTTS call, with this service as the listener.
        if (audioManager == null) {
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Any result other than GRANTED counts as failure, and playTTS then starts nothing.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void initWifiLock() {
        //WiFi 끊김을 방지하기 위한 기능으로 락을 잡아 놓는다
        try {
            // Created and acquired only while no lock exists, so repeated playTTS calls acquire it
            // once and the reference count stays at one, which the single release in
            // releaseWifiLock balances.
            if (wifiLock == null) {
                WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    wifiLock = wm.createWifiLock("wifilock");
                    wifiLock.setReferenceCounted(true);
                    wifiLock.acquire();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void releaseWifiLock() {
        try {
            if (wifiLock != null) {
                // Nulling after release lets the next initWifiLock create and acquire a fresh
                // lock.
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG + Log.getStackTraceString( e ));
        }
    }


    /**
     * TTS를 멈추고 서비스 종료
     */
    public void closeService() {
        // stopTTS moves the session to STOPPED and reposts the notification, which the next two
        // steps then remove.
        stopTTS();
        removePlayingNotification();
        stopForeground(true);

        // Cleared so the next play goes through startForegroundService again.
        isServiceInStartedState = false;
        stopSelf();
    }

    // notification 표시
    private void showPlayingNotification() {
        // When the notification manager returns no notification, nothing is shown or cancelled.
        notification = ttsNotificationManager.getNotification(mediaSessionCompat);

        if (notification == null) { return; }

        // Only NONE and PLAYING need action here; PAUSED and STOPPED just update the notification
        // posted below. The NONE path calls closeService, whose stopTTS re-enters this method with
        // state STOPPED, so the re-entry does not loop.
        switch (mediaSessionCompat.getController().getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_NONE:
                closeService();

                break;

            case PlaybackStateCompat.STATE_PLAYING:
                if (! isServiceInStartedState) {
                    // The service is started as a foreground service once per started period, and
                    // startForeground below then attaches the notification.
                    ContextCompat.startForegroundService(this, new Intent(this, TTSService.class));

                    isServiceInStartedState = true;
                }

                startForeground(Integer.valueOf(TTSNotificationManager.NOTIFICATION_ID), notification);
                break;
        }

        // Read again because closeService above may have changed the state.
        int playbackState = mediaSessionCompat.getController().getPlaybackState().getState();
        if (playbackState == PlaybackStateCompat.STATE_NONE) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(Integer.valueOf(TTSNotificationManager.NOTIFICATION_ID));
        } else {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(Integer.valueOf(TTSNotificationManager.NOTIFICATION_ID), notification);
        }
    }

    // 미디어플레이어 Notification 제거
    private void removePlayingNotification() {
        try {
            LogUtil.d("==================TTSService.removePlayingNotification()=========================");
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(Integer.valueOf(TTSNotificationManager.NOTIFICATION_ID));
        } catch (Exception e) {
            LogUtil.e("notification cancel exception = " + e);
        }
    }

    /**
     * Creates the engine only once; onInit arrives later, applies language, pitch, rate and voice,
     * and sets CONNECTING, which is the state playTTS needs to start a row fresh.
     */
    private void initTTS() {

        LogUtil.d(TAG + " initTTS ");

        if (tts == null) {
            ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, null);
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.KOREAN);
                        setTTSPitch(1.0f);
                        // A rate of 1.5 is 1.5 times the engine's normal speed.
                        setTTSSpeechRate(1.5f);
                        setTTSVoice();
                        setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
                    } else {
                        LogUtil.e( TAG + " TTS \uac1d\uccb4 \ucd08\uae30\ud654 \uc911 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
                    }
                }
            }, "com.google.android.tts");             // 사용할 TTS 엔진 설정

            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    // Offsets are cleared and the state set to CONNECTING so that the recursive
                    // playTTS takes the fresh-start branch for the next row.
                    clearAll();
                    setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
                    rowIndex++;
                    playTTS();
                }

                @Override
                public void onError(String utteranceId) {
                    LogUtil.e(TAG + "\uc7ac\uc0dd \uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    LogUtil.d("onRangeStart standbyIndex = " + standbyIndex + "start = " + start + ", end = " + end);
                    // The engine reports offsets within the utterance, which may be a suffix of
                    // the row. Example: resumed at standbyIndex 40, a range of 5 to 9 highlights
                    // row characters 45 to 49, and lastPlayIndex becomes 5.
                    changeHighlight(standbyIndex + start, standbyIndex + end);
                    lastPlayIndex = start;
                }
            });
        }
    }

    // 텍스트를 음성화
    public void createTTSPlayer(NovelResMessage _novelResMessage, ArrayList<String> contents, int rowIndex) {
        // Starts engine creation, stores the rows and the starting row, clears offsets and
        // publishes metadata; it does not speak, so a caller must call playTTS afterwards.
        LogUtil.d( TAG + " createTTSPlayer()");

        initTTS();

        this.novelResMessage = _novelResMessage;
        this.novelContents = contents;
        this.rowIndex = rowIndex;
        clearAll();
        initMediaSessionMetadata();
    }

    /**
     * TTS 소설 내용 재생
     */
    public void playTTS() {
        LogUtil.d ("playTTS()");
        if (novelContents != null && novelContents.size() > 0) {
            // Running past the last row ends playback through stopTTS, which rewinds to row 0.
            if (rowIndex >= novelContents.size()) {
                stopTTS();
                return;
            }

            if (! successfullyRetrievedAudioFocus()) {
                return;
            }

            LogUtil.d ("playTTS() novelContents.get(rowIndex).trim() = " + novelContents.get(rowIndex).trim());
            if(!TextUtils.isEmpty(novelContents.get(rowIndex).trim())) {
                // A fresh start needs STOPPED or CONNECTING and a silent engine. Any other state,
                // including PLAYING, speaks nothing, yet the state, lock and notification below
                // are still updated.
                if ((mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED || mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_CONNECTING) && !tts.isSpeaking()) {
                    startSpeak(novelContents.get(rowIndex).trim());
                } else if (mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                    // Resume folds the last range start into the row offset. Example: standbyIndex
                    // 40 and lastPlayIndex 5 give 45, so speech restarts at row character 45, the
                    // word that was being spoken. The next pause then adds a new lastPlayIndex to
                    // 45.
                    standbyIndex += lastPlayIndex;

                    String ttsStr = novelContents.get(rowIndex).trim();
                    startSpeak(ttsStr.substring(standbyIndex));
                }

                initWifiLock();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                showPlayingNotification();
            } else {
                // Recursion steps over blank rows one at a time; a run of blank rows at the end
                // reaches rowIndex == size and stops there.
                rowIndex++;        // 빈 셀이면 다음 인덱스 재생.
                playTTS();

            }
        }
    }

    /**
     * TTS 소설 내용 일시 정지
     */
    public void pauseTTS() {
        // Only active speech is paused. rowIndex and both offsets are kept, so the PAUSED state
        // later lets playTTS resume mid-row.
        if (tts != null && tts.isSpeaking()) {

            LogUtil.d ("pauseTTS() tts.isSpeaking() = " + tts.isSpeaking());

            tts.stop();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            showPlayingNotification();
            releaseWifiLock();
        }
    }

    /**
     *  TTS 정지 후 처음 위치로
     */
    public void stopTTS() {
        // Does nothing when the engine was never created. Otherwise it resets to row 0 with zero
        // offsets and sets STOPPED, so the next play starts the text from the beginning.
        LogUtil.d("stopTTS()");
        if (tts != null) {
            clearAll();
            rowIndex = 0;
            tts.stop();
            setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            showPlayingNotification();
            releaseWifiLock();
        }
    }



    private void startSpeak(String str) {
        if (tts != null) {
            // QUEUE_ADD appends to the engine's queue; the text doubles as the utterance id.
            // Callers invoke this only when the engine is silent or was just stopped.
            tts.speak(str, TextToSpeech.QUEUE_ADD, ttsParams, str);
        }
    }

    /**
     * 텍스트 하이라이트 할 때 사용
     */
    private void changeHighlight(final int start, final int end) {
        // The screen showing the text receives the range of row rowIndex as a session event.
        Bundle extras = new Bundle();
        extras.putInt("rowIndex", rowIndex);
        extras.putInt("start", start);
        extras.putInt("end", end);
        mediaSessionCompat.sendSessionEvent("changeHighlight", extras);
    }

    /**
     * Zero offsets mean the next resume or fresh start speaks the current row from its first
     * character.
     */
    private void clearAll() {
        standbyIndex = 0;
        lastPlayIndex = 0;
    }

    /**
     *  TTS Pitch 를 세팅
     */
    private void setTTSPitch(float _pitch) {
        // Calls made before the engine exists are ignored.
        if (tts != null) {
            tts.setPitch(_pitch);
        }
    }

    /**
     *  TTS SpeechRate 를 세팅
     */
    private void setTTSSpeechRate(float _speechRate) {
        if (tts != null) {
            tts.setSpeechRate(_speechRate);
        }
    }

    /**
     *  TTS voice 를 세팅
     */
    private void setTTSVoice() {
        Voice tmpVoice = null;
        // Called only from onInit after success, because the voice list needs an initialised
        // engine.
        Set<Voice> voices = tts.getVoices();
        for (Voice voice: voices) {
            // The first voice with "ko" in its locale string and the exact fixed name, ignoring
            // case, is chosen; if none matches, the engine keeps its default voice.
            if (voice.getLocale().toString().contains("ko") && voice.getName().equalsIgnoreCase("ko-kr-x-kob-local")) {
                LogUtil.d( "tmpVoice = " + voice);
                tmpVoice = voice;
                break;
            }
        }

        if (tmpVoice != null) {
            tts.setVoice(tmpVoice);
        }
    }

    public NovelResMessage getNovelResMessage() {
        return novelResMessage;
    }

    public void setNovelResMessage(NovelResMessage novelResMessage) {
        // Replaces the novel without republishing metadata; that happens only in createTTSPlayer.
        this.novelResMessage = novelResMessage;
    }



    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        // Changes only the row; standbyIndex and lastPlayIndex keep their values, so a resume from
        // PAUSED applies them to the new row.
        this.rowIndex = rowIndex;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // When focus comes back, playback resumes only if it was paused by a focus loss. Any focus loss,
        // including a duckable one, pauses instead of lowering the volume.
        switch (focusChange) {
            // Example: a call takes focus while speaking, so the loss pauses and sets isUserPause
            // false; the gain then resumes from the paused offset and sets the flag back to true.
            // If the user had paused first, nothing was speaking at the loss, the flag stays true
            // and the gain does not resume.
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtil.d("onAudioFocusChange AUDIOFOCUS_GAIN tts.isSpeaking() = " + tts.isSpeaking());
                if (tts != null) {
                    if (!tts.isSpeaking() && !isUserPause) {
                        playTTS();
                    }
                    isUserPause = true;
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                LogUtil.d("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK tts.isSpeaking() = " + tts.isSpeaking());
                if (tts != null) {
                    if (tts.isSpeaking()) {
                        pauseTTS();
                        isUserPause = false;
                    }
                }

                break;
        }
    }
}
