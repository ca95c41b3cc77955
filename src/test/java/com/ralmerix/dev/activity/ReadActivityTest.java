/*
 * Drives the reading screen opened from the home screen's reading tile, reaching its SDK's audio,
 * camera and recognition through TestBooks helpers and reflection. setUp logs a child in and fills
 * in their profile. Each test opens reading the way the tile does and keeps the controller so
 * tearDown can destroy it. The licence tests check the scan prompts, the licence call the backend
 * records and what is left in preferences. The later tests call the private startRecognition and
 * feed results straight into the SDK's listener, with prompt giving the file last played so audio
 * checks compare file names.
 */
package com.ralmerix.dev.activity;

import static com.dravaren.vtbrsdk.TestBooks.field;
import static com.ralmerix.dev.activity.Screens.stepUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.TestBooks;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;
import com.ralmerix.dev.event.SaoMaEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import app.config.PrefKeys;
import app.util.SpUtil;
import backend.Backend;

/**
 * The reading screen from the home screen's reading tile, up to the licence, which the stand-in
 * server always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    /**
     * Kept so tearDown can destroy the screen whatever state a test left it in; null until
     * openReading runs.
     */
    private ActivityController<ReadActivity> read;

    @Before
    public void setUp() throws Exception {
        String host = AppHosts.startBackend();
        // Granted before any home screen is built, since openReading starts from the home screen.
        Screens.grantHomeScreenPermissions();
        Backend.User child = Screens.login("13800000000");
        child.nickname = "小明";
        child.avatar = host + "/wxvideo/seed/avatar1.jpg";
        child.birthday = "2018-06-01";
        child.gender = 1;
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when a test already destroyed the screen itself, so destroy runs at most once.
        if (read != null && !read.get().isDestroyed()) {
            read.destroy();
        }
        // Runs the work that destroy posted to the main looper while the backend is still up, then
        // stops the backend.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.stop();
    }

    @Test
    public void openingWithoutLicenceAsksForItsCode() throws Exception {
        ReadActivity screen = openReading();

        // Waits, within the bound of 200 passed to stepUntil, for the centre animation to load; by
        // then the scan prompt has played and the scanner has been started.
        stepUntil(() -> ((ImageView) screen.findViewById(R.id.center_gif)).getDrawable() != null, 200);
        assertEquals("sys_startup_qrcode_scan.mp3", prompt());
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner is asked for camera 0.
        assertEquals(0, scanner.getIntExtra(Intents.Scan.CAMERA_ID, -1));

        // A minute with no scan brings the help prompt in place of the scan prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("sys_startup_qrcode_help.mp3", prompt());
    }

    @Test
    public void scannedCodeIsRefusedAndScannerReopens() throws Exception {
        ReadActivity screen = openReading();
        // An event carrying no code is rejected with an error toast.
        EventBus.getDefault().post(new SaoMaEvent());
        assertEquals("二维码错误，请退出重新扫码", ShadowToast.getTextOfLatestToast());

        // Builds the scanner from the very intent that reading started, so it runs with the same
        // extras.
        CustomCaptureActivity scanner = Robolectric.buildActivity(CustomCaptureActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The decoder callback is private inside the capture helper, so it is read by reflection
        // and handed a decoded QR result as the camera would hand it.
        BarcodeCallback decoded = (BarcodeCallback) field(field(scanner, "captureHelper"), "callback");
        decoded.barcodeResult(new BarcodeResult(new Result("QR-0001", null, null, BarcodeFormat.QR_CODE), null));
        // The backend refuses the licence; once the invalid prompt is playing, the scanner should
        // be closing and the refused call recorded.
        stepUntil(() -> "sys_startup_qrcode_invalid.mp3".equals(prompt()), 200);

        assertTrue(scanner.isFinishing());
        assertEquals("QR-0001", Backend.licenceCalls.get(0).queryParameter("QRCodeId"));
        // written empty, not just never stored
        assertEquals("", screen.getSharedPreferences(PrefKeys.userInfoPrefName, 0).getString(PrefKeys.licenseKey, null));
        // After the refusal, reading starts the scanner again with the same camera.
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(0, again.getIntExtra(Intents.Scan.CAMERA_ID, -1));
    }

    @Test
    public void storedKeyIsRefusedAtLogin() throws Exception {
        // A key already stored skips the scanner, and reading logs in with it at once.
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.licenseKey, "key-from-before");
        ReadActivity screen = openReading();
        stepUntil(() -> ShadowToast.getTextOfLatestToast() != null, 200);

        // The refusal shows as a toast of code and message; the stored key is kept, no scanner
        // opens and no prompt plays.
        assertEquals("70001<===>invalid license", ShadowToast.getTextOfLatestToast());
        assertEquals("key-from-before", Backend.licenceCalls.get(0).queryParameter("license"));
        assertEquals("key-from-before", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.licenseKey, ""));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(prompt());
    }

    @Test
    public void backClosesReadingAndSendsNoLogWithoutBook() throws Exception {
        ReadActivity screen = openReading();
        screen.findViewById(R.id.back_finish).performClick();
        assertTrue(screen.isFinishing());
        // Drives the rest of the lifecycle by hand; the sleep gives any background work started on
        // leaving time to finish before the main looper runs what it posted.
        read.pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // A null channel list shows the SDK audio was torn down, and no log was sent because no
        // book was recognised.
        assertNull(field(VTAudioCtrl.getInstance(), "mAudioChannels"));
        assertTrue(Backend.logs.isEmpty());
    }

    /**
     * Behind the licence: the recognition the screen starts once logged in, called directly, and a
     * book handed to the screen's listener as the SDK hands it.
     */
    @Test
    public void leavingAfterABookSendsItsReadingLogAndClosesCamera() throws Exception {
        ReadActivity screen = openReading();
        // Starts recognition past the licence and checks the camera preview is running before a
        // page is handed in.
        VTBRSDKManager sdk = startRecognition(screen);
        Camera camera = TestBooks.camera(sdk);
        assertTrue(shadowOf(camera).isPreviewing());
        ((IRecognizeListener) field(field(sdk, "mVTRecognizeMgr"), "mRecognizeListener")).onRecognizeSuccess(page());

        screen.findViewById(R.id.back_finish).performClick();
        read.pause().stop().destroy();
        // The reading log is sent after leaving, so the test waits for it within the bound of 200.
        stepUntil(() -> Backend.logs.size() == 1, 200);

        assertEquals("小熊找朋友", Backend.logs.get(0).logContent);
        // Leaving releases the camera and turns recognition off.
        assertTrue(shadowOf(camera).isReleased());
        assertFalse((Boolean) field(field(sdk, "mVTRecognizeMgr"), "canRecognize"));
    }

    /**
     * Behind the licence: "show the book" is said at most once in 10 s of failed recognition,
     * also when a book was seen and its page read in between.
     */
    @Test
    public void showTheBookPromptComesBackAfterAPageWasRead() throws Exception {
        VTBRSDKManager sdk = startRecognition(openReading());
        IRecognizeListener recognized = (IRecognizeListener) field(field(sdk, "mVTRecognizeMgr"), "mRecognizeListener");
        // A failure with no book plays the show-the-book prompt.
        recognized.onRecognizeFail(-1001, "no book");
        assertEquals("sys_bs_book.mp3", prompt());

        recognized.onRecognizeSuccess(page());
        ((IAudioStateListener) field(sdk, "mAudioStateListener")).onAudioComplete(VTAudioCtrl.TYPE_PAGE_READING_AUDIO, 1);
        // A page read to its end, followed by 30 s on the main looper, brings the next-page
        // prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("sys_br_nextpage1.mp3", prompt());
        // A further failure plays the book prompt again, so having read a page does not keep it
        // silent.
        recognized.onRecognizeFail(-1001, "no book");
        assertEquals("sys_bs_book.mp3", prompt());
    }

    /** Opens reading as the home screen's reading tile does. */
    private ReadActivity openReading() throws Exception {
        // Built with setup so its views exist; the reading tile is then clicked, and the intent it
        // started is checked to target ReadActivity before reading is built from it.
        InitActivity home = Robolectric.buildActivity(InitActivity.class).setup().get();
        home.findViewById(R.id.read_module).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        read = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        return read.get();
    }

    /** The screen's recognition, which it starts once logged in, called directly; answers the SDK. */
    private static VTBRSDKManager startRecognition(ReadActivity screen) throws Exception {
        // startRecognition is private, so it is called by reflection, and the manager it sets up
        // is then read from the sdkManager field.
        Method start = ReadActivity.class.getDeclaredMethod("startRecognition");
        start.setAccessible(true);
        start.invoke(screen);
        return (VTBRSDKManager) field(screen, "sdkManager");
    }

    /** Page 1 of the stand-in's book, as the SDK hands a recognised page on. */
    private static VTBRBookDataModel page() {
        // Book 1001, page 1, type 1; bookInfo is parsed with Gson into the SDK's bean, so its name
        // is what the reading log later carries.
        VTBRBookDataModel page = new VTBRBookDataModel();
        page.bookId = 1001;
        page.pageId = 1;
        page.pageType = 1;
        page.bookInfo = new Gson().fromJson("{\"bookId\":1001,\"bookName\":\"小熊找朋友\"}",
                RecognizeEntity.BrsBean.DataBean.BookBean.class);
        return page;
    }

    /** What the prompts' channel of the SDK's audio was last asked to play. */
    private static String prompt() {
        // Takes the last path segment of the URI the bgm channel last played, which is the file
        // name, or null when nothing has played on it.
        Uri playing = TestBooks.playing("bgm");
        return playing != null ? playing.getLastPathSegment() : null;
    }

}
