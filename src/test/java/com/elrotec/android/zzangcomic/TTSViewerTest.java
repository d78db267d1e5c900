/*
 * Checks that a text volume is read aloud line by line and can be controlled from the menu button,
 * the notification and a headset key. It also checks that an EPUB volume is not read, and that the
 * screen still works without the service. Each test binds a TTSService built here and opens the
 * viewer through open, which waits for list rows or an EPUB page. Playback is then driven and read
 * back through the activity's compat media controller. The nested shadows share static fields:
 * MediaSessionService records the session callback, the metadata and the controller callback, and
 * SessionControls and SessionController route commands, metadata reads, key events and session
 * events through them.
 */
package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.object.data.MyLibraryExternalDBClass;
import com.elrotec.android.zzangcomic.service.TTSService;
import com.elrotec.android.zzangcomic.ui.LoadingDialog;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ZzangStubServer;

/**
 * Listening to a novel volume in NovelEpubTTSViewActivity, started as the host starts the novel
 * viewer. The test plays the parts of the device that Robolectric lacks: it creates TTSService when
 * the screen binds to it, the TTS engine reports ready, the platform's media session service hands
 * a controller's commands and media keys to the session (MediaSessionService below), and the engine
 * tells whether it is still speaking (SpeakingEngine below).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TTSViewerTest.MediaSessionService.class,
        TTSViewerTest.SessionControls.class, TTSViewerTest.SessionController.class, TTSViewerTest.SpeakingEngine.class})
public class TTSViewerTest {
    private ZzangStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.prepareHost();
        // A fixed ANDROID_ID for any code on the screen that reads the device id.
        Settings.Secure.putString(AppDriver.app().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // The files directory reports 100000 blocks to StatFs, with 90000 free and 90000
        // available.
        ShadowStatFs.registerStats(AppDriver.app().getFilesDir(), 100000, 90000, 90000);
        // Every media source the player opens reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");
        MyLibraryExternalDBClass.getInstance(AppDriver.app(), true).dbClose();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void textVolumeIsSpokenLineByLineWithPauseNotificationHeadsetAndLeaving() {
        TTSService service = bindTTSService();
        ActivityController<NovelEpubTTSViewActivity> screen = open("2301", "23011");
        NovelEpubTTSViewActivity viewer = screen.get();
        ListView list = viewer.findViewById(R.id.listview_novel);
        // Volume 2301 fills 31 list rows, blank rows included.
        assertEquals(31, list.getAdapter().getCount());
        assertEquals("2301", service.getNovelResMessage().getNovelIdx());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's ready callback is fired by hand with SUCCESS before the first play.
        Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        viewer.findViewById(R.id.layout_menu_next).performClick();
        ShadowLooper.idleMainLooper();
        // Expected speech is the adapter items trimmed, with blank ones left out, since blank rows
        // are not spoken.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String line = ((String) list.getAdapter().getItem(i)).trim();
            if (!line.isEmpty()) lines.add(line);
        }
        assertEquals("every line spoken in turn to the end", lines, Shadows.shadowOf(tts).getSpokenTextList());
        // After the last line the session is STOPPED; the next press starts playback again.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state(viewer));

        viewer.findViewById(R.id.layout_menu_next).performClick();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state(viewer));
        Notification shown = Shadows.shadowOf((NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(25161044);
        assertNotNull(shown);
        // The third of the four actions, titled NextRowMove, is handed straight to onStartCommand
        // with the intent saved in its PendingIntent, as the system would deliver it.
        assertEquals(4, shown.actions.length);
        assertEquals("NextRowMove", shown.actions[2].title.toString());
        service.onStartCommand(Shadows.shadowOf(shown.actions[2].actionIntent).getSavedIntent(), 0, 1);
        assertEquals("the next line after the blank one", lines.get(1), Shadows.shadowOf(tts).getLastSpokenText());
        // A range event for characters 2 to 5 of that line marks them in the row at adapter
        // position 2, reached through getChildAt by subtracting the first visible position.
        // Exactly one background span must cover those three characters.
        Shadows.shadowOf(tts).getUtteranceProgressListener().onRangeStart(lines.get(1), 2, 5, 0);
        Spanned row = (Spanned) ((TextView) list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.text_novel)).getText();
        BackgroundColorSpan[] marks = row.getSpans(0, row.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(lines.get(1).substring(2, 5), row.subSequence(row.getSpanStart(marks[0]), row.getSpanEnd(marks[0])).toString());
        viewer.findViewById(R.id.layout_menu_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state(viewer));
        // The count after pausing is every line of the first pass, plus the line the second press
        // started, plus the line NextRowMove moved to, so pausing queued nothing further.
        assertEquals("pause stops at the line it was speaking", lines.size() + 2, Shadows.shadowOf(tts).getSpokenTextList().size());

        // The key is broadcast to MediaButtonReceiver; runUntil steps one task at a time, so
        // playback toggles without the speech running to its end.
        pressHeadset();
        runUntil(() -> state(viewer) == PlaybackStateCompat.STATE_PLAYING);
        pressHeadset();
        runUntil(() -> state(viewer) == PlaybackStateCompat.STATE_PAUSED);
        // Moving forward once per spoken line sends the voice to the last line, while the list
        // stays scrolled short of it.
        for (String line : lines) service.onStartCommand(Shadows.shadowOf(shown.actions[2].actionIntent).getSavedIntent(), 0, 1);
        assertTrue("the last line is below the screen", list.getLastVisiblePosition() < list.getAdapter().getCount() - 2);
        Shadows.shadowOf(tts).getUtteranceProgressListener().onRangeStart(lines.get(lines.size() - 1), 0, 3, 0);
        // row still holds the text taken from position 2; once the range event is for the last
        // line, which is off screen, no mark is left on it.
        assertEquals("the mark leaves the row once the voice is past the screen", 0, row.getSpans(0, row.length(), BackgroundColorSpan.class).length);

        viewer.onBackPressed();
        AppDriver.idleUntil(viewer::isFinishing, 5000);
        screen.pause().stop().destroy();
        // Leaving and destroying the screen ends the service through stopSelf and removes every
        // notification.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        assertTrue(Shadows.shadowOf((NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // A volume that fits one screen loads and the main loop empties; one that never does is ended after 60 s.
        ScheduledFuture<?> watchdog = Executors.newSingleThreadScheduledExecutor().schedule(() -> new Handler(Looper.getMainLooper())
                .post(() -> { throw new AssertionError("the main loop never empties"); }), 60, TimeUnit.SECONDS);
        bindTTSService();
        ListView shortList = open("2303", "23031").get().findViewById(R.id.listview_novel);
        // If idling never returns, the watchdog's task runs on the main looper after 60 s and its
        // AssertionError is thrown from inside the idling; cancel drops it once idling has
        // returned.
        ShadowLooper.idleMainLooper();
        watchdog.cancel(false);
        assertEquals(4, shortList.getAdapter().getCount());
    }

    @Test
    public void epubVolumeOpensButIsNotSpoken() {
        TTSService service = bindTTSService();
        ActivityController<NovelEpubTTSViewActivity> screen = open("2302", "23021");
        NovelEpubTTSViewActivity viewer = screen.get();
        ViewGroup pages = viewer.findViewById(R.id.layout_epub_webviewe);
        // EPUB volume 2302 shows one page view in this container instead of list rows.
        assertEquals(1, pages.getChildCount());

        long now = SystemClock.uptimeMillis();
        // The page is touched at (100, 300) before the menu press; afterwards the service holds no
        // volume and the session state is still NONE.
        pages.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        viewer.findViewById(R.id.layout_menu_next).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("the EPUB text is not handed to the service", service.getNovelResMessage());
        assertEquals(PlaybackStateCompat.STATE_NONE, state(viewer));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void withoutTheServiceTheMenuButtonDoesNothingAndAnUnsentViewLogStillLeaves() throws Exception {
        // Binding to the media browser action fails, so the screen runs without TTSService.
        Shadows.shadowOf(AppDriver.app()).declareActionUnbindable(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        ActivityController<NovelEpubTTSViewActivity> screen = open("2301", "23011");
        NovelEpubTTSViewActivity viewer = screen.get();
        viewer.findViewById(R.id.layout_menu_next).performClick();
        ShadowLooper.idleMainLooper();
        // With no service, the menu press does not close the screen.
        assertFalse(viewer.isFinishing());

        // With the server down, the view log sent on leaving cannot arrive; back must still finish
        // the screen and leave no loading dialog.
        server.stop();
        viewer.onBackPressed();
        assertTrue(AppDriver.idleUntil(viewer::isFinishing, 5000));
        assertFalse(LoadingDialog.isShow());
        // Restarted so that tearDown stops a running server.
        server = AppDriver.startServer();
        screen.pause().stop().destroy();
    }

    /** The host creates the service when the screen binds to it, as the system does. */
    private static TTSService bindTTSService() {
        // The service is created here and its binder registered for the TTSService component, so a
        // bindService from the screen receives what onBind returned for the media browser action.
        TTSService service = Robolectric.buildService(TTSService.class).create().get();
        Shadows.shadowOf(AppDriver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppDriver.app(), TTSService.class), service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /** Starts the screen with the extras the novel viewer gets from the library. */
    private static ActivityController<NovelEpubTTSViewActivity> open(String nidx, String vidx) {
        ZzangNovelViewResMessage message = new ZzangNovelViewResMessage();
        message.setNidx(nidx);
        message.setVidx(vidx);
        message.setTaster("N");
        Intent intent = new Intent(AppDriver.app(), NovelEpubTTSViewActivity.class);
        intent.putExtra("zzangViewResMessage", message);
        intent.putExtra("freerecommend", "N");
        ActivityController<NovelEpubTTSViewActivity> screen = Robolectric.buildActivity(NovelEpubTTSViewActivity.class, intent).setup();
        // AppDriver answers the screen's permission request before the wait.
        AppDriver.answerTedPermission(screen.get());
        final NovelEpubTTSViewActivity viewer = screen.get();
        final ListView list = viewer.findViewById(R.id.listview_novel);
        final ViewGroup pages = viewer.findViewById(R.id.layout_epub_webviewe);
        // Waits up to 10 s for list rows, an EPUB page or the screen closing; the result of
        // idleUntil is not checked.
        AppDriver.idleUntil(() -> list.getAdapter().getCount() > 0 || pages.getChildCount() > 0 || viewer.isFinishing(), 10000);
        return screen;
    }

    private static int state(NovelEpubTTSViewActivity viewer) {
        // The playback state as the activity's compat media controller reports it, which the
        // shadows below feed.
        return MediaControllerCompat.getMediaController(viewer).getPlaybackState().getState();
    }

    /** A headset's play/pause key, as the system sends it to the app's media-button receiver. */
    private static void pressHeadset() {
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(AppDriver.app(), MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
    }

    /** Runs the main looper one task at a time, so the speech in progress is not run to its end. */
    private static void runUntil(BooleanSupplier condition) {
        // At most 500 tasks are run; the assertion afterwards fails the test if the condition was
        // never reached.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The platform's media session service: a controller's transport commands reach the session's callback. */
    @Implements(MediaSession.class)
    public static class MediaSessionService extends ShadowMediaSession {
        /**
         * Static so the other shadows can reach them; each holds whatever the latest session or
         * controller registered, shared by every session in the test.
         */
        static MediaSession.Callback callback;
        static MediaMetadata metadata;
        static MediaController.Callback controllerCallback;
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
            callback = sessionCallback;
            // The real setCallback still runs through the reflector, so the session keeps its own
            // callback while the shadow records it.
            reflector(SessionReflector.class, session).setCallback(sessionCallback, handler);
        }

        @Implementation
        protected void setMetadata(MediaMetadata sessionMetadata) {
            metadata = sessionMetadata;
            reflector(SessionReflector.class, session).setMetadata(sessionMetadata);
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            // Events go straight to the recorded controller callback on the calling thread, so a
            // controller must have registered one through SessionController first.
            controllerCallback.onSessionEvent(event, extras);
        }
    }

    // @Direct calls reach the framework MediaSession methods and bypass the shadow, so the
    // overrides above do not call themselves.
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);
    }

    // Play and pause from any controller go straight to the last recorded session callback, on the
    // calling thread.
    @Implements(MediaController.TransportControls.class)
    public static class SessionControls {
        @Implementation
        protected void play() {
            MediaSessionService.callback.onPlay();
        }

        @Implementation
        protected void pause() {
            MediaSessionService.callback.onPause();
        }
    }

    /**
     * ... a controller reads the session's metadata, a media key dispatched to it reaches the session's callback, and
     * the session's events reach the callback registered on it.
     */
    @Implements(MediaController.class)
    public static class SessionController extends ShadowMediaController {
        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // Returns the metadata of whichever session last set it, not necessarily the session
            // this controller was built for.
            return MediaSessionService.metadata;
        }

        @Implementation
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            MediaSessionService.controllerCallback = callback;
            // Recorded for sendSessionEvent, then registered in the usual shadow way as well.
            super.registerCallback(callback, handler);
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent key) {
            // The key is wrapped in an ACTION_MEDIA_BUTTON intent, as the platform hands it to
            // onMediaButtonEvent; the callback's answer says whether the key was handled.
            return MediaSessionService.callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
        }
    }

    /**
     * The TTS engine speaks from speak() until that utterance is done; stop() empties its queue, and
     * a stopped utterance reports no onDone.
     */
    @Implements(TextToSpeech.class)
    public static class SpeakingEngine extends ShadowTextToSpeech {
        /**
         * Utterances spoken and not yet done: speak adds one, onDone takes one away, and stop sets
         * it to zero. For example, two speak calls followed by stop give 0, so a late onDone is
         * then dropped and isSpeaking is false.
         */
        private int queued;

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            queued++;
            return super.speak(text, queueMode, params, utteranceId);
        }

        @Implementation
        @Override
        protected int stop() {
            queued = 0;
            return super.stop();
        }

        @Implementation
        protected boolean isSpeaking() {
            return queued > 0;
        }

        @Override
        public UtteranceProgressListener getUtteranceProgressListener() {
            final UtteranceProgressListener listener = super.getUtteranceProgressListener();
            // Wraps the screen's listener and checks queued: onStart passes only while something
            // is queued, and onDone only when not stopped. onError and onRangeStart pass through;
            // with no listener registered, null is returned.
            return listener == null ? null : new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    if (queued > 0) listener.onStart(utteranceId);
                }

                @Override
                public void onDone(String utteranceId) {
                    if (queued == 0) return;
                    queued--;
                    listener.onDone(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    listener.onError(utteranceId);
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    listener.onRangeStart(utteranceId, start, end, frame);
                }
            };
        }
    }
}
