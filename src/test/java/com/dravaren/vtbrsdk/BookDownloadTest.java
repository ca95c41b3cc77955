package com.dravaren.vtbrsdk;

import android.app.Application;

import com.dravaren.vtbrsdk.download.NewDownloader;
import com.dravaren.vtbrsdk.download.ZipUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.dravaren.vtbrsdk.utils.PathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * A book whose resources are newer on the server is downloaded with ranged requests, unzipped
 * into the books directory and reported to the download listener step by step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDownloadTest {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    private final MockWebServer server = new MockWebServer();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private VTRecognizeMgr recognizeMgr;
    private byte[] zip;
    // How the server departs from a plain ranged download: "no range", "chunked", "cut", or null.
    private volatile String quirk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        zip = TestBooks.zip();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null || "no range".equals(quirk)) {
                    if ("chunked".equals(quirk)) {
                        return new MockResponse().setChunkedBody(new Buffer().write(zip), 1024);
                    }
                    return new MockResponse().setBody(new Buffer().write(zip));
                }
                ranges.add(range);
                Matcher m = RANGE.matcher(range);
                m.matches();
                int start = Integer.parseInt(m.group(1));
                int end = Math.min(Integer.parseInt(m.group(2)), zip.length - 1);
                // Each block comes in two reads, the first one byte short of the block's end.
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + zip.length)
                        .setBody(new Buffer().write(Arrays.copyOfRange(zip, start, end + 1)))
                        .throttleBody(end - start, 100, TimeUnit.MILLISECONDS)
                        .setSocketPolicy("cut".equals(quirk) && range.equals(ranges.get(0))
                                ? SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY : SocketPolicy.KEEP_OPEN);
            }
        });
        server.start();

        recognizeMgr = new VTRecognizeMgr(app);
        recognizeMgr.setDownloadListener(new IDownloadListener() {
            @Override
            public void onDownloadPrepare(int bookId, boolean isForeground) {
                events.add("prepare " + bookId + " " + isForeground);
            }

            @Override
            public void onDownloadStart(int bookId, boolean isForeground) {
                events.add("start " + bookId + " " + isForeground);
            }

            @Override
            public void onDownloading(int bookId, int progress, boolean isForeground) {
                events.add("downloading " + bookId + " " + isForeground);
                assertTrue(progress >= 0 && progress <= 100);
            }

            @Override
            public void onDownloadEnd(int bookId, boolean isForeground) {
                events.add("end " + bookId + " " + isForeground);
            }

            @Override
            public void onDownloadFail(int bookId, boolean isForeground) {
                events.add("fail " + bookId);
            }

            @Override
            public void onUnzipStart(int bookId, boolean isForeground) {
                events.add("unzip start " + bookId + " " + isForeground);
            }

            @Override
            public boolean onUnzipComplete(int bookId, boolean isForeground) {
                events.add("unzip complete " + bookId + " " + isForeground);
                return false;
            }

            @Override
            public void onUnzipError(int bookId, String message, boolean isForeground) {
                events.add("unzip error " + bookId);
            }
        });
        recognizeMgr.startRecognize();
        recognizeMgr.setupBookId(TestBooks.BOOK_ID);
    }

    @After
    public void tearDown() throws Exception {
        recognizeMgr.stopRecognize();
        server.shutdown();
    }

    private String last() {
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /** Hands the SDK the book from the test server and waits until it is unzipped or has failed. */
    private void downloadBook() throws Exception {
        recognizeMgr.onGetBookSuccess(TestBooks.bookInfo(TestBooks.TIMESTAMP, server.url("/books/7.zip").toString()));
        TestBooks.idleUntil(() -> last().startsWith("unzip complete") || last().startsWith("unzip error") || last().startsWith("fail"), 20000);
    }

    @Test
    public void newerBookIsDownloadedInRangesAndUnzipped() throws Exception {
        downloadBook();

        List<String> steps = new ArrayList<>(events);
        steps.removeIf(e -> e.startsWith("downloading"));
        assertEquals(Arrays.asList("prepare 7 true", "start 7 true", "end 7 true", "unzip start 7 true",
                "unzip complete 7 true"), steps);
        int firstDownloading = events.indexOf("downloading 7 true");
        assertTrue(firstDownloading == -1 || firstDownloading > 1 && firstDownloading < events.indexOf("end 7 true"));

        assertEquals(5, ranges.size());
        File bookDir = new File(PathUtils.getBookFilesPath(app, TestBooks.BOOK_ID));
        assertTrue(new File(bookDir, "unzip.txt").exists());
        for (String name : TestBooks.AUDIO_FILES) {
            assertArrayEquals(name, TestBooks.wav(200), Files.readAllBytes(new File(bookDir, name).toPath()));
        }
        assertFalse(new File(PathUtils.getDownloadDirPath(app), TestBooks.BOOK_ID + ".zip").exists());
        assertTrue(recognizeMgr.checkBookResExists(TestBooks.BOOK_ID));
    }

    @Test
    public void brokenZipReportsUnzipErrorAndLeavesNoBook() throws Exception {
        // Cut in half, and whole with the first entry's header damaged (its directory still reads).
        byte[] damaged = zip.clone();
        damaged[0] = 0;
        for (byte[] broken : new byte[][]{Arrays.copyOf(zip, zip.length / 2), damaged}) {
            zip = broken;
            events.clear();
            downloadBook();

            assertEquals("unzip error 7", last());
            assertFalse(recognizeMgr.checkBookResExists(TestBooks.BOOK_ID));
        }
    }

    /**
     * An older, larger download of the book left behind as its .tmp (the app was closed midway)
     * does not end up in the new file.
     */
    @Test
    public void leftoverTempFileOfTheBookIsNotMixedIn() throws Exception {
        byte[] old = new byte[zip.length * 3];
        new Random(1).nextBytes(old);
        ByteArrayOutputStream older = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(older)) {
            out.putNextEntry(new ZipEntry(TestBooks.BOOK_ID + "/old.wav"));
            out.write(old);
        }
        File dir = new File(PathUtils.getDownloadDirPath(app));
        dir.mkdirs();
        Files.write(new File(dir, TestBooks.BOOK_ID + ".zip.tmp").toPath(), older.toByteArray());

        downloadBook();

        assertEquals("unzip complete 7 true", last());
        assertTrue(recognizeMgr.checkBookResExists(TestBooks.BOOK_ID));
    }

    /**
     * A server that ignores Range (whole file with 200), one that drops a ranged answer midway, and
     * one that sends no length: each download is reported failed, and no book is left.
     */
    @Test
    public void downloadWithoutUsableRangesFails() throws Exception {
        for (String q : new String[]{"no range", "cut", "chunked"}) {
            // The last download's workers may still be asking; the next quirk waits for them to end.
            TestBooks.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("Download_")), 20000);
            quirk = q;
            events.clear();
            ranges.clear();
            downloadBook();

            assertEquals(q, "fail 7", last());
            assertFalse(q, recognizeMgr.checkBookResExists(TestBooks.BOOK_ID));
        }
        // Without a length no range can be asked for, and the download is not reported started.
        assertEquals(Arrays.asList("prepare 7 true", "fail 7"), events);
        assertEquals(0, ranges.size());
    }

    /**
     * A file already downloaded in full is reported complete without asking for it again.
     */
    @Test
    public void downloaderReportsAFileAlreadyThereComplete() throws Exception {
        File dir = app.getCacheDir();
        Files.write(new File(dir, "7.zip").toPath(), zip);
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        NewDownloader downloader = new NewDownloader(7, server.url("/books/7.zip").toString(), dir.getPath(), "7.zip");
        downloader.setDownloadCallback(new DownloadCallback() {
            @Override
            public void onFileSize(int downloadId, long fileSize) {
                calls.add("size " + fileSize);
            }

            @Override
            public void onProgress(int downloadId, int progress) {
            }

            @Override
            public void onComplete(int downloadId) {
                calls.add("complete " + downloadId);
            }

            @Override
            public void onError(int downloadId, int status) {
                calls.add("error " + downloadId);
            }
        });
        downloader.start(1);

        assertEquals(Arrays.asList("size " + zip.length, "complete 7"), calls);
        assertEquals(0, ranges.size());
    }

    /**
     * A second unzip with the same ZipUtils reports its own progress from the start; an archive
     * whose directory cannot be read fails as a zip error, not with a division by zero.
     */
    @Test
    public void zipUtilsProgressAndUnreadableArchive() throws Exception {
        File dir = app.getCacheDir();
        File good = new File(dir, "good.zip");
        Files.write(good.toPath(), zip);
        String out = new File(dir, "out").getPath();
        ZipUtils zipUtils = new ZipUtils();
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        zipUtils.unzipMultiThread(good.getPath(), out, null);
        zipUtils.unzipMultiThread(good.getPath(), out, progress::add);
        assertTrue(progress.toString(), progress.get(0) < 50);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        File broken = new File(dir, "broken.zip");
        Files.write(broken.toPath(), Arrays.copyOf(zip, zip.length / 2));
        assertThrows(ZipException.class, () -> ZipUtils.unzipSingleThread(broken.getPath(), out, null));
    }
}
