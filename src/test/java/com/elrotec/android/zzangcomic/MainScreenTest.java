/*
 * Drives the main screen activity under Robolectric against a local stub server. It checks which
 * page the WebView loads for each start intent, and how calls from the page's JavaScript bridge
 * change preferences, the user agent, dialogs and started activities. Each test builds a fresh
 * activity through main(intent()), finds its WebView by position in the layout, and reaches the
 * bridge registered under the activity's bridge name. Bridge calls run on a separate thread
 * through fromPage, which then idles the main looper so the UI work the handler posted is done
 * before the asserts. One stub server serves the whole class, and host() resets host state before
 * every test.
 */
package com.elrotec.android.zzangcomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.andromu.ztcomics.R;
import com.elrotec.android.zzangcomic.message.IntroResMessage;
import com.elrotec.android.zzangcomic.message.ZzangViewResMessage;
import com.elrotec.android.zzangcomic.ui.view.PayAppWebView;
import com.elrotec.android.zzangcomic.util.AndroidWebViewBridge;
import com.elrotec.android.zzangcomic.util.StringUtils;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;

import net.torleza.sdk.FlexOfferwall;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ZzangStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * Base of every expected URL; the asserts compare whole strings, so the pages the activity
     * loads must begin with exactly this host and port.
     */
    private static final String HOST = "http://127.0.0.1:18080";
    /**
     * Shared by every test; googlePaymentAnswersUnpaid reads its recorded requests and point
     * balances.
     */
    private static ZzangStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test; if it throws, JUnit runs none of the class's tests.
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void host() {
        // Runs before every test so each activity starts from the same host state; the advertising
        // id set next is what the user-agent asserts expect after device_id=.
        AppDriver.prepareHost();
        ZzangApp.setGoogleAID("robolectric-host-aid");
    }

    private static ZzangMainActivity main(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the start URL
        // is already loaded and the bridge registered when this returns.
        return Robolectric.buildActivity(ZzangMainActivity.class, intent).setup().get();
    }

    private static Intent intent() {
        return new Intent(AppDriver.app(), ZzangMainActivity.class);
    }

    private static WebView webView(Activity main) {
        // Relies on the layout: the content root's first child is a ViewGroup whose first child is
        // the main WebView; the pay overlay is read as child 1 of that same parent, so reordering
        // these children breaks both lookups.
        return (WebView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static ShadowWebView page(Activity main) {
        return shadowOf(webView(main));
    }

    private static AndroidWebViewBridge bridge(Activity main) {
        // Returns the object the activity registered as a JavaScript interface under its bridge
        // name; null if none was added, which the first test guards against.
        return (AndroidWebViewBridge) page(main).getJavascriptInterface(ZzangMainActivity.JS_BRIDGE_NAME);
    }

    /** Runs a call on another thread, as the page's JavaBridge thread does, then the main looper. */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        // join waits for the bridge call to return, but anything it posted to the UI thread is
        // only queued; idling the main looper afterwards runs it, otherwise the asserts would see
        // no UI change.
        thread.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainPageLoadsWithTheBridgeAndBackAsksToClose() {
        ZzangMainActivity main = main(intent());

        assertEquals(HOST + "/main.asp", page(main).getLastLoadedUrl());
        // The view's tag carries the loaded URL as well, and both are checked.
        assertEquals(HOST + "/main.asp", webView(main).getTag());
        assertNotNull(bridge(main));

        // With page history, back goes back once inside the WebView instead of leaving.
        page(main).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, page(main).getGoBackInvocations());

        // Without history, back shows the exit dialog, and only its OK button finishes the
        // activity.
        page(main).setCanGoBack(false);
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("종료", ((TextView) exit.findViewById(R.id.dialog_default_title_text)).getText().toString());
        exit.findViewById(R.id.dialog_default_button_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startPageFollowsPushLinkLoginReturnAndDetailExtras() {
        // The loaded URL keeps &tab=review, so a plain lookup of the url query parameter, which
        // would end at the ampersand, fails this assert.
        Intent push = intent().setData(Uri.parse("com.elrotec.zzang://gcm.asp?url=" + HOST + "/detail_toon.asp?cidx=1201&tab=review"));
        assertEquals(HOST + "/detail_toon.asp?cidx=1201&tab=review", page(main(push)).getLastLoadedUrl());

        // An empty url value falls back to the default main page instead of loading an empty
        // address.
        Intent emptyLink = intent().setData(Uri.parse("com.elrotec.zzang://gcm.asp?url="));
        assertEquals(HOST + "/main.asp", page(main(emptyLink)).getLastLoadedUrl());

        Intent login = intent().putExtra("INTENT_GO_LOGIN_RETURN_URL", HOST + "/main.asp?go=mylibrary");
        assertEquals(HOST + "/main.asp?go=mylibrary", page(main(login)).getLastLoadedUrl());

        // The novel index extra is built into the detail URL, e.g. "2301" gives
        // detail_novel.asp?nidx=2301, which also becomes the tag.
        Intent detail = intent().putExtra("INTENT_DETAIL_NOVEL_IDX", "2301");
        ZzangMainActivity novelDetail = main(detail);
        assertEquals(HOST + "/detail_novel.asp?nidx=2301", page(novelDetail).getLastLoadedUrl());
        assertEquals(HOST + "/detail_novel.asp?nidx=2301", webView(novelDetail).getTag());

        assertEquals(HOST + "/device_insert.asp", page(main(intent().putExtra("INTENT_GO_DEVICE_INSERT", true))).getLastLoadedUrl());
        // An empty view message is enough to pick the charge page; its fields are not read for
        // this choice.
        Intent charge = intent().putExtra("zzangViewResMessage", new ZzangViewResMessage());
        assertEquals(HOST + "/charge.asp", page(main(charge)).getLastLoadedUrl());
    }

    @Test
    public void pageLoginAndLogoutAreSaved() throws Exception {
        final ZzangMainActivity main = main(intent());

        // One JSON payload does three things: userId is stored as mids in the statCheck
        // preferences, midx goes into the local user info, and returnUrl is loaded.
        fromPage(() -> bridge(main).setLogin("{\"userId\":\"tester\",\"userPw\":\"pw1234\",\"midx\":\"1001\",\"returnUrl\":\"" + HOST + "/detail_toon.asp?cidx=1201\"}"));
        assertEquals("tester", main.getSharedPreferences("statCheck", 0).getString("mids", ""));
        assertEquals("1001", ZzangApp.getLocalUserInfo(main).getMidx());
        assertEquals(HOST + "/detail_toon.asp?cidx=1201", page(main).getLastLoadedUrl());

        fromPage(() -> bridge(main).setLogout(""));
        // The default "x" makes this pass only when logout stores an empty string, not when it
        // removes the key.
        assertEquals("", main.getSharedPreferences("statCheck", 0).getString("mids", "x"));
        assertEquals("", ZzangApp.getLocalUserInfo(main).getMidx());
    }

    @Test
    public void simpleJoinPhoneGoesIntoTheUserAgent() throws Exception {
        final ZzangMainActivity main = main(intent());
        // Lets the advertising-id step finish before the bridge call, since the user-agent prefix
        // asserted below includes the device_id.
        AppDriver.settleAdvertisingId();

        fromPage(() -> bridge(main).setSimpleJoin("01012345678"));

        assertEquals("01012345678", StringUtils.getAppPreferences(main, StringUtils.SP_KEY_SIMPLEJOIN_PHONE));
        // The phone number is kept both in app preferences and as the last user-agent field after
        // the fixed prefix; passing the agent as the message prints it when the assert fails.
        assertTrue(ZzangApp.getUserAgent(), ZzangApp.getUserAgent().startsWith("appflag=Y;package=com.andromu.ztcomics;market=GOOGLE;app_version=1.10.44;device_id=robolectric-host-aid;"));
        assertTrue(ZzangApp.getUserAgent(), ZzangApp.getUserAgent().endsWith(";simple_join=01012345678;"));
    }

    @Test
    public void pageOpensComicAndNovelViewersAndTheirResultReloads() throws Exception {
        IntroResMessage intro = new IntroResMessage();
        // The review value "N" shows up on the comic intent as both freerecommend and
        // INTENT_INSPECTYN.
        intro.setReview("N");
        final ZzangMainActivity main = main(intent().putExtra("introResMessage", intro));

        fromPage(() -> bridge(main).showComicView("{\"cidx\":\"1201\",\"vidx\":\"12011\",\"gidx\":\"11\",\"taster\":\"N\"}"));
        // Each call pops the oldest pending started-for-result intent, so the next one read below
        // is the novel viewer's.
        Intent comic = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ComicViewFileListActivity.class.getName(), comic.getComponent().getClassName());
        ZzangViewResMessage comicVolume = (ZzangViewResMessage) comic.getSerializableExtra("zzangViewResMessage");
        assertEquals("1201", comicVolume.getCidx());
        assertEquals("12011", comicVolume.getVidx());
        assertEquals("N", comic.getStringExtra("freerecommend"));
        assertEquals("N", comic.getStringExtra("INTENT_INSPECTYN"));

        // The taster value "U" is copied unchanged into the novel view message.
        fromPage(() -> bridge(main).showNovelViewNoUser("{\"tidx\":\"2301\",\"vidx\":\"23011\",\"gidx\":\"0\",\"taster\":\"U\"}"));
        Intent novel = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NovelEpubViewActivity.class.getName(), novel.getComponent().getClassName());
        ZzangNovelViewResMessage novelVolume = (ZzangNovelViewResMessage) novel.getSerializableExtra("zzangViewResMessage");
        assertEquals("2301", novelVolume.getNidx());
        assertEquals("U", novelVolume.getTaster());

        // A RESULT_OK from the novel viewer carrying a volume id reloads the current page once
        // rather than loading a new URL.
        shadowOf(main).receiveResult(novel, Activity.RESULT_OK, new Intent().putExtra("INTENT_DETAIL_VIDX", "23011"));
        assertEquals(1, page(main).getReloadInvocations());
    }

    @Test
    public void payloadTheHandlerCannotParseOpensNothing() throws Exception {
        final ZzangMainActivity main = main(intent());

        // HTML text and a JSON array both fail to parse as the expected object, and the handler
        // neither starts an activity nor closes the screen.
        fromPage(() -> bridge(main).showComicView("<html>not json"));
        fromPage(() -> bridge(main).showNovelView("[1,2]"));

        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void libraryOpensWithTheIntroMessageAndItsChoiceIsLoaded() throws Exception {
        IntroResMessage intro = new IntroResMessage();
        final ZzangMainActivity main = main(intent().putExtra("introResMessage", intro));

        // The page's finish call opens the library instead of closing, and passes the intro
        // message along.
        fromPage(() -> bridge(main).activityFinish());
        Intent library = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertNotNull(library.getSerializableExtra("introResMessage"));

        // The library's INTENT_GO_URL result becomes the main page's next load.
        shadowOf(main).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("INTENT_GO_URL", HOST + "/detail_toon.asp?cidx=1201"));
        assertEquals(HOST + "/detail_toon.asp?cidx=1201", page(main).getLastLoadedUrl());
    }

    @Test
    public void offlineStartOpensTheLibrary() {
        // The goMyLibrary extra opens the library during setup with no bridge call.
        ZzangMainActivity main = main(intent().putExtra("goMyLibrary", true));

        Intent library = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyLibraryActivity.class.getName(), library.getComponent().getClassName());
    }

    @Test
    public void payAppPageShowsOverTheMainPageAndItsCloseLoadsTheReturnUrl() throws Exception {
        final ZzangMainActivity main = main(intent());

        fromPage(() -> bridge(main).showPayApp(HOST + "/pay.asp", HOST + "/pay_ok.asp", HOST + "/main.asp?paid=1"));
        // Idles again so tasks queued during the first idle are also done before the overlay is
        // looked up.
        ShadowLooper.idleMainLooper();
        // The overlay is added next to the main WebView, at index 1 of their shared parent.
        PayAppWebView overlay = (PayAppWebView) ((ViewGroup) webView(main).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        WebView payPage = overlay.findViewById(R.id.webview_payapp);
        assertEquals(HOST + "/pay.asp", shadowOf(payPage).getLastLoadedUrl());

        // Closing hides the overlay and loads the third showPayApp argument in the main page; the
        // second argument is not checked here.
        overlay.findViewById(R.id.btn_top_close).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(HOST + "/main.asp?paid=1", page(main).getLastLoadedUrl());
    }

    @Test
    public void offerwallStartsWithItsExtras() throws Exception {
        final ZzangMainActivity main = main(intent());

        fromPage(() -> bridge(main).showSucommAd());
        // The offerwall starts only after the permission prompt is answered, so this must come
        // before the started intent is read.
        AppDriver.answerTedPermission(main);
        Intent offerwall = shadowOf(main).getNextStartedActivityForResult().intent;

        assertEquals(FlexOfferwall.class.getName(), offerwall.getComponent().getClassName());
        // Every listed extra must be present, but only screenMode's value is pinned.
        for (String key : new String[]{"offercode", "flexcode", "userkey", "screenMode", "paddingTOP", "paddingLEFT", "paddingRIGHT", "paddingBOTTOM"}) {
            assertNotNull(key, offerwall.getStringExtra(key));
        }
        assertEquals("full", offerwall.getStringExtra("screenMode"));
    }

    @Test
    public void tapjoyAndSocialSignInAnswerNotAvailable() throws Exception {
        final ZzangMainActivity main = main(intent());

        fromPage(() -> bridge(main).getGoogleLogin());
        // Each unavailable feature answers with a message dialog; only its start or end text is
        // compared.
        assertTrue(shownMessage().startsWith("Google 로그인"));
        fromPage(() -> bridge(main).getFacebookLogin());
        assertTrue(shownMessage().startsWith("Facebook 로그인"));
        fromPage(() -> bridge(main).showTapJoyAd());
        assertTrue(shownMessage().endsWith("사용할 수 없습니다."));
    }

    private static String shownMessage() {
        // Idles first so a dialog posted from the bridge thread is shown, then reads the platform
        // message view, so it only works for dialogs that use android.R.id.message.
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Runs the main looper's tasks for about a second, at most 100 a round; true if it is idle then. */
    private static boolean mainLooperGoesIdle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 50 rounds with 20 ms sleeps give about a second for late tasks from background work;
        // each round runs at most 100 tasks, and a task queued during the last sleep makes the
        // result false.
        for (int round = 0; round < 50; round++) {
            for (int task = 0; task < 100 && !looper.isIdle(); task++) looper.runOneTask();
            Thread.sleep(20);
        }
        return looper.isIdle();
    }

    @Test
    public void googlePaymentAnswersUnpaid() throws Exception {
        // Saves a login first so the payment call runs for member 1001.
        ZzangApp.saveLoginPrerferences(AppDriver.app(), "tester", "pw1234", "1001");
        final ZzangMainActivity main = main(intent());

        tapGooglePaymentShowsOneMessage(main, "zt_point_3000");
        tapGooglePaymentShowsOneMessage(main, "zt_point_10000");
        assertEquals(HOST + "/main.asp", page(main).getLastLoadedUrl());
        // Neither item may send a charge request or add points, and the page stays on the main
        // URL; the request list is the failure message.
        assertFalse(server.requests().toString(), server.requests().toString().contains("google_inapp_charge"));
        assertEquals(0, server.points("1001"));

        // Finishing and building a new activity checks that the single-message rule holds for a
        // second screen in the same process.
        main.finish(); // a new start in the same process gets its own main screen
        tapGooglePaymentShowsOneMessage(main(intent()), "zt_point_3000");
    }

    private static void tapGooglePaymentShowsOneMessage(final ZzangMainActivity main, final String item) throws Exception {
        // Counting before the tap lets the assert check that exactly one dialog was added, so a
        // duplicate message fails.
        int shown = ShadowDialog.getShownDialogs().size();
        Thread tap = new Thread(() -> bridge(main).showGooglePayment(item, "tester", "pw1234", "3300", "T1", HOST + "/main.asp?charged=1", null, null, null, null));
        tap.start();
        tap.join();

        // Waits for the payment's background steps to post back before counting dialogs.
        assertTrue(mainLooperGoesIdle());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(shownMessage().startsWith("결제 요청 중 일시적인 오류가 발생하셨습니다."));
        // Dismissing keeps the next call's latest-dialog read from seeing this message.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void identityHelpersAndSpinnerAnswerThePageOnItsThread() throws Exception {
        // The comic index extra makes detail_toon.asp?cidx=1201 the page that orgUrlReload returns
        // to.
        final ZzangMainActivity main = main(intent().putExtra("INTENT_DETAIL_COMIC_IDX", "1201"));

        fromPage(() -> bridge(main).getPermissionEncryptDeviceId());
        // Answers go back to the page as javascript: URLs loaded into the WebView, carrying the
        // encrypted advertising id.
        assertEquals("javascript:setEncryptDeviceId('" + ZzangApp.getEncryptedGoogleAID(main) + "')", page(main).getLastLoadedUrl());
        fromPage(() -> bridge(main).setPhoneDeviceUUID(""));
        // An empty argument is answered with 'N'.
        assertEquals("javascript:setPhoneDeviceUUID('N')", page(main).getLastLoadedUrl());
        fromPage(() -> bridge(main).homeLoad());
        assertEquals(HOST + "/main.asp", page(main).getLastLoadedUrl());
        fromPage(() -> bridge(main).orgUrlReload());
        assertEquals(HOST + "/detail_toon.asp?cidx=1201", page(main).getLastLoadedUrl());

        fromPage(() -> bridge(main).showCircleProgressDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fromPage(() -> bridge(main).dismissCircleProgressDialog());
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Show and dismiss run on one bridge thread before the looper idles, so both are queued;
        // the dialog must end up not showing.
        fromPage(() -> {
            bridge(main).showCircleProgressDialog();
            bridge(main).dismissCircleProgressDialog();
        });
        assertFalse("closed before the screen had shown it", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reviewChangeReloadsTheDetailPageOnReturn() {
        org.robolectric.android.controller.ActivityController<ZzangMainActivity> controller =
                Robolectric.buildActivity(ZzangMainActivity.class, intent().putExtra("INTENT_DETAIL_COMIC_IDX", "1201")).setup();
        // Stopping before setting the reload id makes the return path go through restart and
        // resume.
        controller.pause().stop();
        ZzangApp.reviewToDetailWebViewReloadId = "1201";

        // On return, a reload id equal to the detail index reloads the page once and is then
        // cleared to null, so a later resume does not reload again.
        controller.restart().resume();

        assertEquals(1, page(controller.get()).getReloadInvocations());
        assertNull(ZzangApp.reviewToDetailWebViewReloadId);
    }

    @Test
    public void introBuildsTheUserAgentOnceTheAdvertisingIdIsKnown() {
        // Clearing the user agent makes the intro build it again, and the check needs the
        // device_id field followed by ctn=.
        ZzangApp.userAgent = null;
        ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class).setup().get();
        AppDriver.acceptStartDialogs(intro, false);

        assertNotNull(AppDriver.awaitMain(intro));
        assertTrue(ZzangApp.getUserAgent(), ZzangApp.getUserAgent().contains(";device_id=robolectric-host-aid;ctn="));
    }

    @Test
    public void termsAndPrivacyPagesOpenFromTheConsentDialog() throws Exception {
        ZzangIntroActivity intro = Robolectric.buildActivity(ZzangIntroActivity.class).setup().get();
        // The consent click and the permission answer must come first, since the privacy dialog is
        // only looked up after them.
        AppDriver.dialog(intro, "PermissionFragmentDialog").getDialog().findViewById(R.id.btn_consent).performClick();
        ShadowLooper.idleMainLooper();
        AppDriver.answerTedPermission(intro);
        DialogFragment privacy = AppDriver.dialog(intro, "PrivacyFragmentDialog");

        for (int button : new int[]{R.id.btn_service, R.id.btn_privacy}) {
            privacy.getDialog().findViewById(button).performClick();
            Intent next = shadowOf(intro).getNextStartedActivity();
            assertEquals(PrivacyPolicyWebActivity.class.getName(), next.getComponent().getClassName());
            // Each button starts the policy screen with INTENT_PRIVACY_GO_URL, and that screen
            // must load exactly that URL.
            PrivacyPolicyWebActivity terms = Robolectric.buildActivity(PrivacyPolicyWebActivity.class, next).setup().get();

            WebView pageView = (WebView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf(pageView).getLastLoadedUrl();
            assertEquals(next.getStringExtra("INTENT_PRIVACY_GO_URL"), url);
            assertEquals(HOST + (button == R.id.btn_service ? "/cscenter/agree2.asp" : "/cscenter/privacy2.asp"), url);
            // A real HTTP request to the stub server confirms the page exists; try-with-resources
            // closes the response.
            try (okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
                assertEquals(200, reply.code());
            }
        }
    }
}
