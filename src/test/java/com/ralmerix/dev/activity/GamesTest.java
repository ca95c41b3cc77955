/*
 * Drives each game flow end to end under Robolectric, starting from the home screen's game tile
 * and following the intents each screen starts. Card texts are fed to the scanner screen's own
 * decode callback. The settle helper runs server replies, players and timers and closes finished
 * screens until a condition holds, and next, scan, photoAfterTimer and takePhoto are all built on
 * it. setUp logs a user in, sets the photo the camera shadow returns, and records each media
 * source the shadow player looks up into played. Tests then read what was submitted from
 * Backend.logs and Backend.files.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.openController;
import static com.ralmerix.dev.activity.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;
import com.ralmerix.dev.activity.Screens.PhotoCamera;
import com.ralmerix.dev.event.SaoMaEvent;
import com.ralmerix.dev.manager.ActivityNavigator;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.UrlConfig;
import app.util.AppUtils;
import backend.Backend;

/**
 * The game jobs from the home screen's game tile against the stand-in server: scans arrive as the
 * scanner delivers them, audio plays on Robolectric's media player and the camera's photo is fed
 * to its shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
public class GamesTest {
    /**
     * Filled by the media info provider in setUp with one entry per lookup. Tests check it with
     * contains, and with remove when a loop must see the same tip played again on each pass.
     */
    final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHosts.startBackend();
        // a companion: the home screen finds the profile complete and stays
        Screens.login("13800000001");
        Screens.grantHomeScreenPermissions();
        // The bytes the shadow camera hands back as the photo. Upload tests compare the stored
        // file against this same array with assertArrayEquals.
        PhotoCamera.photo = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // Turns an asset's file descriptor into "asset@" plus its start offset, so asset() can
        // rebuild an equal DataSource from the offset alone.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Each source reports a 200 ms clip with no preparation delay, so question audio and tips
        // end soon after the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /** Closes the screens still open, as the system would: they leave the event bus. */
    @After
    public void tearDown() {
        Screens.closeAll();
    }

    // ---- one test per job ----

    @Test
    public void scannerHandsTheCodeToTheScreenThatAskedAndCloses() throws Exception {
        // A demo card scanned at the hub shows the question-card prompt, and the hub asks for the
        // scanner again for that card.
        ActivityController<?> hub = openHub();
        hub.get().findViewById(R.id.start_scan).performClick();
        scan(hub.get(), "dem_1");
        assertEquals("请扫描题卡", text(hub.get(), R.id.yin_dao_txt));
        assertEquals(CustomCaptureActivity.class.getName(), next(hub.get()).getComponent().getClassName());
    }

    @Test
    public void hubStartsTheGameOfTheCardsAndOffersTheNextScanAfterARound() throws Exception {
        ActivityController<?> hub = openHub();
        // Nothing may start before the tap, so the first intent next() reads belongs to the scan
        // button.
        assertNull(shadowOf(hub.get()).peekNextStartedActivity());
        hub.get().findViewById(R.id.start_scan).performClick();
        scan(hub.get(), "mle_1");
        // The game card comes first and then the question card. Together they choose
        // MOGameActivity with product "1" and type "mle".
        scan(hub.get(), "1");
        assertGame(next(hub.get()), MOGameActivity.class, "1", "mle");

        // the game is in front; its round ends by opening the hub with the continue flag
        hub.pause();
        // Pausing the hub puts the game in front. Calling the navigator with true then does what
        // the game does when a round ends.
        ActivityNavigator.startPrepareGameActivity(hub.get(), true);
        Intent again = next(hub.get());
        // With CLEAR_TOP and SINGLE_TOP the existing hub receives the intent, which is why the
        // test delivers it through newIntent rather than opening a new screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, again.getFlags());
        hub.newIntent(again).resume();
        // After the continue flag only a question card is scanned, yet the same "mle" game starts
        // again, so the hub kept the earlier game card.
        scan(hub.get(), "1");
        assertGame(next(hub.get()), MOGameActivity.class, "1", "mle");
    }

    @Test
    public void scanGameSubmitsTheChosenCardAndGoesBackToTheHub() throws Exception {
        // The scan game needs only its game card; no question card is scanned.
        Activity game = startGame("scan_1");
        // An answer card of the form prefix_x_choice, so choice "B" is what the next lines expect
        // in the log.
        scan(game, "scan_x_B");
        assertBackToHub(game);
        // The question audio comes from the media host, and tip 5 follows a right answer.
        assertTrue(played.contains(DataSource.toDataSource(UrlConfig.mediaHost + "/wxvideo/seed/scan1.wav")));
        assertTrue(played.contains(asset("hw_tip_5.mp3")));
        assertEquals("B", Backend.logs.get(0).userGenContent);
        // pType 1 marks an answer submitted by the scan game.
        assertEquals(1, Backend.logs.get(0).pType);
    }

    @Test
    public void answerGameScansTheAnswerCardAfterTheQuestion() throws Exception {
        Activity game = startGame("ans_1", "1");
        // a card that arrives while the question still plays is not the answer
        Screens.until(() -> played.contains(DataSource.toDataSource(UrlConfig.mediaHost + "/wxvideo/seed/ans1.wav")));
        // Posting the scan event straight on the bus imitates a card that arrives during the
        // question. The assertions below show only the later "A" is logged, once.
        SaoMaEvent early = new SaoMaEvent();
        early.result = "ans_x_B";
        EventBus.getDefault().post(early);
        scan(game, "ans_x_A");
        assertBackToHub(game);
        assertTrue(played.contains(asset("hw_tip_5.mp3")));
        assertEquals("A", Backend.logs.get(0).userGenContent);
        assertEquals("答题卡", Backend.logs.get(0).logContent);
        assertEquals(1, Backend.logs.size());
    }

    @Test
    public void demoGamePlaysTheQuestionThenGoesBackToTheHub() throws Exception {
        // A demo game submits nothing, which the empty Backend.logs below confirms.
        Activity game = startGame("dem_1", "1");
        assertBackToHub(game);
        assertTrue(played.contains(DataSource.toDataSource(UrlConfig.mediaHost + "/wxvideo/seed/dem1.wav")));
        assertTrue(Backend.logs.isEmpty());
    }

    @Test
    public void demoGameWhoseQuestionAudioCannotPlayStillGoesBackToTheHub() throws Exception {
        // The shadow player throws on this source, so the question never plays. The game must
        // still return to the hub.
        ShadowMediaPlayer.addException(DataSource.toDataSource(UrlConfig.mediaHost + "/wxvideo/seed/dem1.wav"),
                new IOException("unreachable"));
        assertBackToHub(startGame("dem_1", "1"));
    }

    @Test
    public void freePracticeUploadsThePhotoWithTheTimersTimes() throws Exception {
        // Free practice opens the stopwatch, then the camera, and logs with pType 4.
        Activity game = startGame("log_1", "1");
        photoAfterTimer(game);
        assertBackToHub(game);
        Backend.Log log = Backend.logs.get(0);
        assertEquals(4, log.pType);
        // userGenContent is the media host, a slash and the file key. substring(host length + 1)
        // strips both, so "H/k" with host "H" leaves "k", which is the key Backend.files holds the
        // upload under.
        assertArrayEquals(PhotoCamera.photo, Backend.files.get(log.userGenContent.substring(UrlConfig.mediaHost.length() + 1)));
    }

    @Test
    public void wordGameUploadsThePhotoAndShowsTheVerdict() throws Exception {
        Activity game = startGame("ocr_1", "1");
        photoAfterTimer(game);
        assertBackToHub(game);
        assertTrue(played.contains(asset("hw_tip_5.mp3")));
        Backend.Log log = Backend.logs.get(0);
        // The word game logs with pType 2; otherwise its path matches free practice.
        assertEquals(2, log.pType);
        assertArrayEquals(PhotoCamera.photo, Backend.files.get(log.userGenContent.substring(UrlConfig.mediaHost.length() + 1)));
    }

    @Test
    public void allInOneGameRunsFromActivationCodeToPhotoAndResult() throws Exception {
        // GameActivity is opened directly rather than from the home screen, and runs every step
        // itself.
        GameActivity game = openController(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).get();
        // Each tap on start_game asks for the scanner: first for the activation card, then, after
        // the prompt below, for the question card.
        game.findViewById(R.id.start_game).performClick();
        scan(game, "log_1");
        assertEquals("准备开始\n自由练习", text(game, R.id.yin_dao_txt));
        game.findViewById(R.id.start_game).performClick();
        scan(game, "1");
        // question audio, the four-second countdown, then the stopwatch (the button stays shown until the question comes)
        settle(() -> text(game, R.id.ticket_tv).matches("\\d\\d:\\d\\d:\\d\\d"));
        // Once the stopwatch runs, the same button leads to the camera, whose surface takePhoto
        // then brings up.
        game.findViewById(R.id.start_game).performClick();
        takePhoto(game);
        settle(() -> "\n太棒了\n继续加油".equals(text(game, R.id.game_finish)));
        // After the verdict the screen finishes on its own.
        settle(game::isFinishing);
        Backend.Log log = Backend.logs.get(0);
        assertEquals(4, log.pType);
        assertArrayEquals(PhotoCamera.photo, Backend.files.get(log.userGenContent.substring(UrlConfig.mediaHost.length() + 1)));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void hubRefusesCardsItDoesNotKnowAndScansAgain() throws Exception {
        ActivityController<?> hub = openHub();
        hub.get().findViewById(R.id.start_scan).performClick();
        // Cards that fail the hub's check: no underscore, a bare question number with no game card
        // yet, an unknown prefix, and one part too many.
        for (String card : new String[]{"abc", "1", "foo_1", "log_1_2"}) {
            scan(hub.get(), card);
            assertEquals("卡片错误，请重新扫描", ShadowToast.getTextOfLatestToast());
            // Removing the tip makes each later pass prove the tip played again for its own card.
            assertTrue(played.remove(asset("hw_tip_7.mp3")));
        }
        scan(hub.get(), "scan_1");
        // The scan game carries no type and no card_id, as assertGame expects for
        // ScanGameActivity.
        assertGame(next(hub.get()), ScanGameActivity.class, "1", null);
        // Delivers the continue flag the way a finished game reopens the hub.
        hub.pause().newIntent(new Intent().putExtra(PrepareGameActivity.IS_CHUANG_GUANG_KEY, true)).resume();
        scan(hub.get(), "1"); // the scan game takes no question card
        assertTrue(played.contains(asset("hw_tip_7.mp3")));
        // After the refusal the hub asks for the scanner again.
        assertEquals(CustomCaptureActivity.class.getName(), next(hub.get()).getComponent().getClassName());
    }

    @Test
    public void answerCardsOfAnotherFormGetTheTipAndTheScannerAgain() throws Exception {
        Activity scanGame = startGame("scan_1");
        // Each of these cards has the wrong form for the scan game: a missing x part, another
        // game's prefix, and an extra part.
        for (String card : new String[]{"scan_B", "ans_x_B", "scan_x_B_1"}) scan(scanGame, card);
        scanGame.finish();
        Activity ansGame = startGame("ans_1", "1");
        for (String card : new String[]{"ans_A", "scan_x_A"}) scan(ansGame, card);
        // The answer game, too, reopens the scanner after wrong forms.
        assertEquals(CustomCaptureActivity.class.getName(), next(ansGame).getComponent().getClassName());
        assertTrue(played.contains(asset("hw_tip_7.mp3")));
        // No card of the wrong form reaches the server.
        assertTrue(Backend.logs.isEmpty());
    }

    @Test
    public void wrongAnswersGetTheSadTipAndStillGoBackToTheHub() throws Exception {
        Activity scanGame = startGame("scan_1");
        // "C" is a wrong choice: it gets tip 8 instead of tip 5, and the game still returns to the
        // hub.
        scan(scanGame, "scan_x_C");
        assertBackToHub(scanGame);
        assertTrue(played.contains(asset("hw_tip_8.mp3")));
        assertFalse(played.contains(asset("hw_tip_5.mp3")));
    }

    @Test
    public void photosThatNeverReachTheMediaHostAreNotSubmitted() throws Exception {
        // the tangram photo: the shadow camera's empty still, which the upload refuses
        PhotoCamera.photo = new byte[0];
        Activity mleGame = startGame("mle_1", "1");
        photoAfterTimer(mleGame);
        // Screens.toast is polled because the refusal arrives only after the upload attempt has
        // run.
        settle(() -> "上传失败，请重试".equals(Screens.toast()));
        // On a failed upload the game stays open for another try.
        assertFalse(mleGame.isFinishing());
        mleGame.finish();
        // the others: an upload token the media host did not sign
        PhotoCamera.photo = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The bad token is set in both the static field and the system property. The finally block
        // restores both, so later tests upload normally.
        AppUtils.uploadToken = "bad";
        System.setProperty("app.uploadToken", "bad");
        try {
            // Clearing toasts keeps the refusal from the tangram part from satisfying the next
            // settle.
            ShadowToast.reset();
            Activity logGame = startGame("log_1", "1");
            photoAfterTimer(logGame);
            settle(() -> "上传失败，请重试".equals(Screens.toast()));
            assertFalse(logGame.isFinishing());
            logGame.finish();

            ShadowToast.reset();
            GameActivity game = openController(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).get();
            game.findViewById(R.id.start_game).performClick();
            scan(game, "log_1");
            game.findViewById(R.id.start_game).performClick();
            scan(game, "1");
            settle(() -> text(game, R.id.ticket_tv).matches("\\d\\d:\\d\\d:\\d\\d"));
            game.findViewById(R.id.start_game).performClick();
            takePhoto(game);
            settle(() -> "上传失败，请重试".equals(Screens.toast()));
            // After the refusal the all-in-one screen has left its submitting state.
            assertFalse(game.submitting);
        } finally {
            AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
            System.setProperty("app.uploadToken", Backend.UPLOAD_TOKEN);
        }
        // None of the three failed uploads left a log entry.
        assertTrue(Backend.logs.isEmpty());
    }

    @Test
    public void allInOneGameChecksItsCardsAndScansTheAnswerAfterTheCountdown() throws Exception {
        GameActivity game = openController(GameActivity.class, new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).get();
        // "abc" is no card at all, and "dem_1" is a card the all-in-one screen refuses as an
        // activation code.
        for (String code : new String[]{"abc", "dem_1"}) {
            game.findViewById(R.id.start_game).performClick();
            scan(game, code);
            assertEquals("激活码错误，请重新扫描", ShadowToast.getTextOfLatestToast());
        }
        game.findViewById(R.id.start_game).performClick();
        scan(game, "scan_1");
        game.findViewById(R.id.start_game).performClick();
        scan(game, "B"); // after the question and the countdown
        assertEquals("答案卡错误，请重新扫描", ShadowToast.getTextOfLatestToast());
        // A two-digit answer is accepted where the single letter was refused. It earns the
        // encouraging verdict and is logged as it was scanned.
        scan(game, "13");
        settle(() -> "\n再接再厉哦".equals(text(game, R.id.game_finish)));
        assertEquals("13", Backend.logs.get(0).userGenContent);
    }

    // ---- helpers ----

    /** The hub as the home screen's game tile opens it. */
    ActivityController<?> openHub() throws Exception {
        // The home screen starts the hub from its hw_icon tile. The hub is then opened with that
        // same intent, so it sees what home sent.
        InitActivity home = openController(InitActivity.class, null).get();
        home.findViewById(R.id.hw_icon).performClick();
        Intent intent = next(home);
        assertEquals(PrepareGameActivity.class.getName(), intent.getComponent().getClassName());
        return openController(PrepareGameActivity.class, intent);
    }

    /** Scans the cards at the hub and opens the game screen it starts. */
    Activity startGame(String... cards) throws Exception {
        // Every card goes through scan(), which waits for the scanner to finish before the next
        // card is scanned.
        ActivityController<?> hub = openHub();
        hub.get().findViewById(R.id.start_scan).performClick();
        for (String card : cards) scan(hub.get(), card);
        Intent intent = next(hub.get());
        // Opens whichever game class the hub's intent names, found by reflection from the
        // component's class name.
        return openController(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    static void assertGame(Intent intent, Class<?> type, String productId, String gameType) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(productId, intent.getStringExtra("product_id"));
        assertEquals(gameType, intent.getStringExtra("type"));
        // All games except ScanGameActivity carry card_id "1", the question card scanned in these
        // tests.
        assertEquals(type == ScanGameActivity.class ? null : "1", intent.getStringExtra("card_id"));
    }

    static void assertBackToHub(Activity game) throws Exception {
        Intent hub = next(game);
        assertEquals(PrepareGameActivity.class.getName(), hub.getComponent().getClassName());
        // The game reopens the hub with the continue flag set, and finishes itself.
        assertTrue(hub.getBooleanExtra(PrepareGameActivity.IS_CHUANG_GUANG_KEY, false));
        assertTrue(game.isFinishing());
    }

    /** After the question the game opens the stopwatch; stopping it makes the game take a photo. */
    static void photoAfterTimer(Activity game) throws Exception {
        Intent intent = next(game);
        assertEquals(TimerGameActivity.class.getName(), intent.getComponent().getClassName());
        TimerGameActivity timer = openController(TimerGameActivity.class, intent).get();
        // Two seconds of looper time must show as "00:00:02", so the stopwatch starts at zero and
        // counts in seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(timer, R.id.ticket_tv));
        timer.findViewById(R.id.stop_game).performClick();
        // The photo is taken on the game screen, not the timer, after the timer's stop returns
        // control.
        takePhoto(game);
    }

    /** The surface the game made visible comes up, and the camera behind it runs. */
    static void takePhoto(Activity game) throws Exception {
        SurfaceView surface = game.findViewById(R.id.surface_view);
        // Waits until the game shows its surface, because the camera starts only once that surface
        // exists.
        settle(() -> surface.getVisibility() == View.VISIBLE);
        // Calls each registered surfaceCreated by hand, as the shadow holder does not, so the
        // camera code behind the surface runs.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
    }

    /** Opens the scanner the screen asked for and lets it decode the text. */
    static void scan(Activity asker, String text) throws Exception {
        Intent intent = next(asker);
        assertEquals(CustomCaptureActivity.class.getName(), intent.getComponent().getClassName());
        // The scanner is always asked for camera 1; a missing extra would read as -1 and fail.
        assertEquals(1, intent.getIntExtra("SCAN_CAMERA_ID", -1));
        CustomCaptureActivity scanner = openController(CustomCaptureActivity.class, intent).get();
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.dbv_custom)).getBarcodeView();
        // BarcodeView keeps its callback in a private field. Reflection lets the test hand it a QR
        // result as if the camera had decoded the text.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // The scanner finishes after delivering the result, and only then has the asking screen
        // handled it.
        settle(scanner::isFinishing);
    }

    static DataSource asset(String name) throws Exception {
        // Builds the same "asset@offset" string setUp's transform produces, so equals matches a
        // recorded source.
        return DataSource.toDataSource("asset@" + RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset());
    }

    /** Waits for the next screen the given one starts. */
    static Intent next(Activity from) throws Exception {
        // A one-slot array lets the lambda pass out the intent it found.
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls read
        // successive starts.
        settle(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Lets the server's replies, the players and the timers run until the condition holds, closing the screens that finish. */
    static void settle(BooleanSupplier until) throws InterruptedException {
        // At most 100 steps: a condition still unmet when i reaches 100 fails the assertion.
        for (int i = 0; !until.getAsBoolean(); i++) {
            assertTrue(i < 100);
            Screens.step();
            Screens.closeFinished();
        }
    }
}

