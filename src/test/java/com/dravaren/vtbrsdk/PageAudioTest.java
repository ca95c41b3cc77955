/*
 * Tests hand a recognition result for page 12 straight to VTRecognizeMgr.onBrsRecognizeSuccess,
 * with no camera or server, and check what VTAudioCtrl's voice, bgm and effect channels play, read
 * by reflection through TestBooks.playing. setUp installs the book, records audio events, sets a
 * listener that keeps recognized pages, starts recognition and sets book 7. Audio callbacks arrive
 * on the main looper, so the tests wait with TestBooks.idleUntil before they check events.
 * tearDown stops recognition and releases the audio singleton.
 */
package com.dravaren.vtbrsdk;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dravaren.basesdk.common.CountDownTask;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.recognize.BookReadingAudioWrapper;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * A recognized page of a downloaded book plays its audio through the voice, background and effect
 * channels of VTAudioCtrl; the voice channel holds the page's priority.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageAudioTest {
    /**
     * Start and completion events of every channel's clips, in the order they were reported.
     */
    private final List<String> audioEvents = new ArrayList<>();
    /**
     * The models the recognition listener receives; returning false there lets the SDK go on and
     * play the page.
     */
    private final List<VTBRBookDataModel> recognized = new ArrayList<>();
    private VTRecognizeMgr recognizeMgr;
    private File bookDir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bookDir = TestBooks.install(PathUtils.getAppFilesDirPath(app));
        TestBooks.listenToAudio(app, audioEvents);
        recognizeMgr = new VTRecognizeMgr(app);
        recognizeMgr.init();
        recognizeMgr.setRecognizeListener(TestBooks.keepingRecognized(recognized));
        recognizeMgr.startRecognize();
        // The book is the one being read, so its next page is a new page of it.
        recognizeMgr.setupBookId(TestBooks.BOOK_ID);
    }

    @After
    public void tearDown() {
        TestBooks.stopReading(recognizeMgr);
    }

    private Uri file(String name) {
        return Uri.fromFile(new File(bookDir, name));
    }

    @Test
    public void recognizedPagePlaysItsAudio() throws Exception {
        // 120 and 150 come back as recognizeElapsedTime and elapsedTime; the model's pageType is
        // 5, the value of PAGE_TYPE_ZHENGWEN.
        recognizeMgr.onBrsRecognizeSuccess(TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN), 120, 150);

        VTBRBookDataModel model = recognized.get(0);
        assertEquals(Arrays.asList(TestBooks.BOOK_ID, TestBooks.PAGE_ID, 5, 120L, 150L, "Seven"), Arrays.asList(
                model.bookId, model.pageId, model.pageType, model.recognizeElapsedTime, model.elapsedTime,
                model.bookInfo.getBookName()));
        // voice1 plays first although audio.json lists it second, because its startAt is 0 and
        // voice2's is 0.3.
        assertEquals(file("voice1.wav"), TestBooks.playing("voice"));
        assertEquals(file("bgm.wav"), TestBooks.playing("bgm"));
        assertEquals(file("effect.wav"), TestBooks.playing("effect"));

        // Voice type 2 is page reading; the id is the page's. The later clip follows the first.
        TestBooks.idleUntil(() -> audioEvents.contains("complete 2 12"), 10000);
        // The list must match exactly; voice2 being current after the first completion shows the
        // second clip took over the voice channel.
        assertEquals(Arrays.asList("start 2 12", "start 2 12", "complete 2 12"), audioEvents);
        assertEquals(file("voice2.wav"), TestBooks.playing("voice"));
    }

    @Test
    public void voiceOfLowerPriorityWaitsForThePage() throws Exception {
        recognizeMgr.onBrsRecognizeSuccess(TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN), 0, 0);
        // frame100.wav is just a short file on disk, used here as prompt audio.
        Uri prompt = Uri.fromFile(new File(bookDir, "frame100.wav"));
        AudioItem.Builder promptBuilder = new AudioItem.Builder().setUrl(prompt.getPath()).setSrcType(AudioItem.SRC_TYPE_FILE);

        // A voice prompt of priority 500 is refused and, at 442, one of 600 wins, so the page's
        // voice ranks between the two.
        VTAudioCtrl.getInstance().playSysAudio(promptBuilder.setPriority(500).build());
        assertEquals(file("voice1.wav"), TestBooks.playing("voice"));

        // Background prompts play beside the page's voice, whatever their priority.
        VTAudioCtrl.getInstance().playSysAudio(new AudioItem.Builder().setUrl(prompt.getPath())
                .setSrcType(AudioItem.SRC_TYPE_FILE).setType(AudioItem.TYPE_BGM).setPriority(200).build());
        // The bgm channel takes the prompt at priority 200 while the voice channel keeps voice1.
        assertEquals(prompt, TestBooks.playing("bgm"));
        assertEquals(file("voice1.wav"), TestBooks.playing("voice"));

        VTAudioCtrl.getInstance().playSysAudio(new AudioItem.Builder().setUrl(prompt.getPath())
                .setSrcType(AudioItem.SRC_TYPE_FILE).setPriority(600).build());
        assertEquals(prompt, TestBooks.playing("voice"));
    }

    @Test
    public void promptsBesideThePageLeaveItsVoiceAlone() throws Exception {
        recognizeMgr.onBrsRecognizeSuccess(TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN), 0, 0);
        Uri prompt = file("frame100.wav");
        // A background prompt leaves the page's voice reported as page reading.
        VTAudioCtrl.getInstance().playSysAudio(new AudioItem.Builder().setUrl(prompt.getPath())
                .setSrcType(AudioItem.SRC_TYPE_FILE).setType(AudioItem.TYPE_BGM).build());
        // The page's second clip counts down once the first is over; a voice prompt then replaces it.
        CountDownTask countDown = (CountDownTask) TestBooks.field(TestBooks.field(
                TestBooks.field(VTAudioCtrl.getInstance(), "mAudioChannels"), "voiceChannel"), "countDownTask");
        TestBooks.idleUntil(countDown::isRunning, 10000);
        // Only one event so far: the background prompt reported none of its own, and voice2 has
        // not started.
        assertEquals(Arrays.asList("start 2 12"), audioEvents);
        VTAudioCtrl.getInstance().playSysAudio(new AudioItem.Builder().setUrl(prompt.getPath())
                .setSrcType(AudioItem.SRC_TYPE_FILE).setPriority(600).build());
        // The 600 prompt replaces the page's voice and stops the countdown, so voice2 never
        // starts.
        TestBooks.idleUntil(() -> !countDown.isRunning(), 10000);
        assertEquals(prompt, TestBooks.playing("voice"));
    }

    @Test
    public void onlinePageWithoutAudioPlaysNothing() {
        // A fresh wrapper is given a page whose result has no audio entries; the voice channel
        // stays empty, so playing returns null.
        new BookReadingAudioWrapper().playPageReadingAudioOnline(
                TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN).getData().getPage());
        assertEquals(null, TestBooks.playing("voice"));
    }

    @Test
    public void sameRecognizedPageDoesNotReplay() throws Exception {
        recognizeMgr.onBrsRecognizeSuccess(TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN), 0, 0);
        TestBooks.idleUntil(() -> audioEvents.contains("complete 2 12"), 10000);

        recognizeMgr.onBrsRecognizeSuccess(TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN), 0, 0);
        // The same page recognized again restarts nothing: the voice channel still holds voice2
        // from the first reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file("voice2.wav"), TestBooks.playing("voice"));

        // reRecognize forgets the current page, so the same result counts as new and plays again
        // from voice1.
        recognizeMgr.reRecognize();
        recognizeMgr.onBrsRecognizeSuccess(TestBooks.recognizedPage(TestBooks.PAGE_ID, VTRecognizeMgr.PAGE_TYPE_ZHENGWEN), 0, 0);
        assertEquals(file("voice1.wav"), TestBooks.playing("voice"));
    }
}
