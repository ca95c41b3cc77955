/*
 * Tests run a fake camera preview frame through VTBRSDKManager to the mock recognition host in
 * SdkHosts, then check the multipart request and the parsed answer the recognition listener
 * receives. setUp starts the hosts, installs book 7, opens the camera, starts recognition and sets
 * the book before the listener goes in. tearDown undoes these steps in reverse and drains the main
 * looper. Each test stubs the recognize path with SdkHosts.reply before it injects a frame.
 */
package com.dravaren.vtbrsdk;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.dravaren.SdkHosts;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera frames go to the cloud's recognition as JPEG, and its answer comes back to the
 * recognition listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameRecognitionTest {
    /**
     * Path of the recognition endpoint on the BRS host, used both to stub replies and to check the
     * recorded request.
     */
    private static final String RECOGNIZE = "/sdk/brs/recognize";
    private final List<VTBRBookDataModel> recognized = new ArrayList<>();
    private VTBRSDKManager sdkManager;

    @Before
    public void setUp() throws Exception {
        SdkHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        TestBooks.install(PathUtils.getAppFilesDirPath(app));
        sdkManager = new VTBRSDKManager(app);
        sdkManager.init();
        sdkManager.openCamera();
        sdkManager.startRecognize();
        sdkManager.setupBookId(TestBooks.BOOK_ID);
        sdkManager.setRecognizeListener(TestBooks.keepingRecognized(recognized));
    }

    @After
    public void tearDown() {
        sdkManager.stopRecognize();
        sdkManager.closeCamera();
        sdkManager.exit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A successful answer (code 0) for the given page of book 7, named "Seven", so that tests can
     * tell answers apart by page id.
     */
    private static MockResponse page(int pageId) {
        return new MockResponse().setBody("{\"code\":0,\"data\":{\"brs\":{\"data\":{\"page\":{\"bookId\":7,\"pageId\":"
                + pageId + ",\"type\":5},\"book\":{\"bookId\":7,\"securityId\":\"s7\",\"bookName\":\"Seven\"}}}}}");
    }

    /**
     * A preview frame from the camera VTBRSDKManager opened.
     */
    private void frame() throws Exception {
        // 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 frame at 12 bits per pixel;
        // the all-zero content does not matter to the assertions.
        shadowOf(TestBooks.camera(sdkManager)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
    }

    @Test
    public void cameraFrameIsRecognizedByTheCloud() throws Exception {
        SdkHosts.reply(RECOGNIZE, page(12));
        frame();

        // takeRequest returns null if nothing arrives within 10 s.
        RecordedRequest request = SdkHosts.BRS.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(RECOGNIZE, request.getRequestUrl().encodedPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"image\"; filename=\"") && body.contains("Content-Type: image/jpg"));
        // The bookId part carries 7, set in setUp through setupBookId; the blank line before it
        // ends the part's headers.
        assertTrue(body, body.contains("name=\"bookId\"") && body.contains("\r\n\r\n7\r\n"));

        TestBooks.idleUntil(() -> !recognized.isEmpty(), 10000);
        assertEquals(12, recognized.get(0).pageId);
        assertEquals("Seven", recognized.get(0).bookInfo.getBookName());
    }

    @Test
    public void framesWaitForTheRecognitionOnItsWayAndAnswersFromBeforeReRecognizeAreDropped() throws Exception {
        // The 500 ms delay keeps the first recognition in flight while the second frame arrives.
        SdkHosts.reply(RECOGNIZE, page(12).setBodyDelay(500, TimeUnit.MILLISECONDS));
        frame();
        SdkHosts.BRS.takeRequest(10, TimeUnit.SECONDS);
        frame();
        // No second request in 300 ms: a frame that comes while a recognition is pending is not
        // sent.
        assertEquals(null, SdkHosts.BRS.takeRequest(300, TimeUnit.MILLISECONDS));
        TestBooks.idleUntil(() -> recognized.size() == 1, 10000);

        SdkHosts.reply(RECOGNIZE, page(13).setBodyDelay(300, TimeUnit.MILLISECONDS));
        frame();
        SdkHosts.BRS.takeRequest(10, TimeUnit.SECONDS);
        // Called while the page-13 answer (delayed 300 ms) is still on its way; the 1 s wait that
        // follows runs the looper long enough for it to land.
        sdkManager.reRecognize();
        long end = System.currentTimeMillis() + 1000;
        TestBooks.idleUntil(() -> System.currentTimeMillis() > end, 5000);

        SdkHosts.reply(RECOGNIZE, page(14));
        frame();
        // Only pages 12 and 14 reach the listener, so the page-13 answer, which came from before
        // reRecognize, was dropped.
        TestBooks.idleUntil(() -> recognized.size() == 2, 10000);
        assertEquals(12, recognized.get(0).pageId);
        assertEquals(14, recognized.get(1).pageId);
    }
}
