/*
 * Robolectric tests of finger reading on page 12 of the installed book 7. setUp installs the
 * book's files, records audio events, recognizes the page and then feeds book info whose timestamp
 * matches the installed one, so the frames in finger.json are the ones used. Each test sends a
 * fractional finger point through point() into VTRecognizeMgr.onFingerDetectSuccess. The listener
 * logs the picked frame indexes and extra data in hits, and the tests check the voice channel's
 * URI, waiting on the main looper with TestBooks.idleUntil. tearDown stops the recognizer and
 * releases the VTAudioCtrl singleton, which every test shares.
 */
package com.dravaren.vtbrsdk;

import android.app.Application;
import android.net.Uri;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.recognize.FingerDetectMode;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A finger point on the page being read is tested against the shapes of the page's frames; the
 * frame it picks is reported and its audio plays as finger reading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerReadingTest {
    /**
     * Filled by the listener that TestBooks.listenToAudio registers, as "start type id" and
     * "complete type id" in callback order; the tests compare the whole list, so any extra or
     * reordered event fails them.
     */
    private final List<String> audioEvents = new ArrayList<>();
    /**
     * One entry per detection the listener is told about; Arrays.toString turns null arrays into
     * "null", so a miss reads "null null".
     */
    private final List<String> hits = new ArrayList<>();
    private VTRecognizeMgr recognizeMgr;
    private File bookDir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // bookDir is kept so that expected file URIs can be built from the same directory the SDK
        // reads.
        bookDir = TestBooks.install(PathUtils.getAppFilesDirPath(app));
        TestBooks.listenToAudio(app, audioEvents);
        AssetsUtils.init(app);
        recognizeMgr = new VTRecognizeMgr(app);
        recognizeMgr.init();
        recognizeMgr.setFingerDetectListener(new IFingerDetectListener() {
            @Override
            public boolean onFingerDetectSuccess(Point2f[] absolutePoints, Point2f[] relativePoints,
                                                 int[] frameIndexes, String[] frameExtraData) {
                hits.add(Arrays.toString(frameIndexes) + " " + Arrays.toString(frameExtraData));
                // Returning false lets the SDK go on and play the picked frame's audio, which the
                // tests rely on.
                return false;
            }

            @Override
            public void onFingerDetectFail(int code, String msg) {
            }
        });
        recognizeMgr.startRecognize();
        recognizeMgr.setupBookId(TestBooks.BOOK_ID);
        // The page is recognized, then the server's book info (no newer resources) loads the
        // book's finger-reading frames.
        recognizeMgr.onBrsRecognizeSuccess(TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN), 0, 0);
        recognizeMgr.onGetBookSuccess(TestBooks.bookInfo(TestBooks.TIMESTAMP, "http://127.0.0.1/unused.zip"));
    }

    @After
    public void tearDown() {
        TestBooks.stopReading(recognizeMgr);
    }

    /**
     * x and y are fractions of the page; the absolute point scales them to a 640x480 frame, so
     * (0.25, 0.35) becomes (160, 168).
     */
    private void point(float x, float y) {
        recognizeMgr.onFingerDetectSuccess(new Point2f[]{new Point2f(x * 640, y * 480)}, new Point2f[]{new Point2f(x, y)});
    }

    private Uri file(String name) {
        return Uri.fromFile(new File(bookDir, name));
    }

    /**
     * The frame voice the voice channel plays once the hot-zone effect is over.
     */
    private Uri frameVoice() throws Exception {
        // The frame's voice starts only after the effect (type 1, id -100) completes, so asking
        // earlier would still return the effect.
        TestBooks.idleUntil(() -> audioEvents.contains("complete 1 -100"), 10000);
        return TestBooks.playing("voice");
    }

    @Test
    public void pointInFrameShapePlaysThatFrame() throws Exception {
        // At y 0.35 the triangle spans x 0.15 to 0.35, so x 0.25 lies inside frame 101, which is
        // index 1 in the frames list.
        point(0.25f, 0.35f);

        assertEquals(Arrays.asList("[1] [triangle]"), hits);
        // The hot-zone effect (a system sound, id -100) comes first, then the frame's voice as
        // finger reading (type 3) with the frame's id.
        assertEquals(Uri.parse("file:///android_asset/sys_finger_hotzone_ef.mp3"), TestBooks.playing("voice"));
        TestBooks.idleUntil(() -> audioEvents.contains("complete 3 101"), 10000);
        assertEquals(Arrays.asList("start 1 -100", "complete 1 -100", "start 3 101", "complete 3 101"), audioEvents);
        assertEquals(file("frame101.wav"), TestBooks.playing("voice"));
    }

    @Test
    public void listenerAfterTheFrameAudioHearsTheTypeOfTheAudioThatEnded() throws Exception {
        // Registered after the SDK's own listener, which starts the frame's voice on the effect's end.
        List<String> later = new ArrayList<>();
        // This listener sees callbacks only after the SDK's own listener has started the frame
        // voice, so the test shows that the completion is still reported as type 1 with id -100.
        VTAudioCtrl.getInstance().registerAudioStateListener(new IAudioStateListener() {
            @Override
            public void onAudioStart(int voiceType, int audioId) {
                later.add("start " + voiceType + " " + audioId);
            }

            @Override
            public void onAudioComplete(int voiceType, int audioId) {
                later.add("complete " + voiceType + " " + audioId);
            }
        });
        point(0.25f, 0.35f);

        TestBooks.idleUntil(() -> later.contains("complete 3 101"), 10000);
        assertEquals(Arrays.asList("start 1 -100", "complete 1 -100", "start 3 101", "complete 3 101"), later);
    }

    @Test
    public void pointBelowFramePicksItOnlyWhenSearchingVertically() throws Exception {
        // This point is 0.005 below the box's bottom edge at y 0.2 and inside neither shape, yet
        // the default mode still picks the box, index 0.
        point(0.25f, 0.205f);
        assertEquals("[0] [box]", hits.get(0));
        assertEquals(file("frame100.wav"), frameVoice());

        // In Hit mode only a point inside a shape counts, so the same point yields no frame and
        // the listener gets null arrays.
        recognizeMgr.setFingerDetectMode(FingerDetectMode.Hit.getCode());
        point(0.25f, 0.205f);
        assertEquals("null null", hits.get(1));
    }

    @Test
    public void nearestOfTheNearbyFramesPlays() throws Exception {
        // With 0.1 set, (0.25, 0.27) is 0.07 below the box and 0.03 above the triangle's top, so
        // both are reported, the nearer triangle first.
        recognizeMgr.setFingerDetectThre(0.1f);
        point(0.25f, 0.27f);

        assertEquals(Arrays.asList("[1, 0] [triangle, box]"), hits);
        assertEquals(file("frame101.wav"), frameVoice());
    }
}
