package com.dravaren.vtbrsdk;

import android.app.Application;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Book 7 as it lies on disk after its download: page 12 (body) with background music, two voice
 * clips (the second at 0.3 s) and an effect; on that page the finger-reading frames 100, a box
 * from (0.1, 0.1) to (0.4, 0.2), and 101, a triangle below it from y 0.3 to 0.45, each with its
 * own voice. Audio is short silent WAV, which ExoPlayer
 * plays under Robolectric.
 */
public final class TestBooks {
    static final int BOOK_ID = 7;
    static final int PAGE_ID = 12;
    static final long TIMESTAMP = 5;

    static final String AUDIO_JSON = "{\"timestamp\":" + TIMESTAMP + ",\"pages\":[{\"pageId\":" + PAGE_ID + ","
            + "\"bgMusic\":[{\"fileName\":\"bgm.wav\",\"startAt\":0,\"loop\":0}],"
            + "\"effectSound\":[{\"fileName\":\"effect.wav\",\"startAt\":0}],"
            + "\"voice\":[{\"fileName\":\"voice2.wav\",\"startAt\":0.3},{\"fileName\":\"voice1.wav\",\"startAt\":0}]}]}";
    static final String FINGER_JSON = "{\"bookId\":" + BOOK_ID + ",\"timestamp\":" + TIMESTAMP + ",\"pages\":[{\"pageId\":"
            + PAGE_ID + ",\"frames\":["
            + "{\"frameId\":100,\"extraData\":\"box\",\"position\":{\"shapeType\":1,"
            + "\"shape\":[{\"x\":0.1,\"y\":0.1},{\"x\":0.4,\"y\":0.2}]},\"audios\":{\"voice\":[{\"fileName\":\"frame100.wav\"}]}},"
            + "{\"frameId\":101,\"extraData\":\"triangle\",\"position\":{\"shapeType\":2,"
            + "\"shape\":[{\"x\":0.1,\"y\":0.3},{\"x\":0.4,\"y\":0.3},{\"x\":0.25,\"y\":0.45}]},"
            + "\"audios\":{\"voice\":[{\"fileName\":\"frame101.wav\"}]}}]}]}";
    static final String[] AUDIO_FILES = {"bgm.wav", "effect.wav", "voice1.wav", "voice2.wav", "frame100.wav", "frame101.wav"};

    private TestBooks() {
    }

    /**
     * The book's zip, as the server offers it: the book's directory with its files.
     */
    static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, BOOK_ID + "/audio.json", AUDIO_JSON.getBytes(StandardCharsets.UTF_8));
            put(zip, BOOK_ID + "/finger.json", FINGER_JSON.getBytes(StandardCharsets.UTF_8));
            for (String name : AUDIO_FILES) {
                put(zip, BOOK_ID + "/" + name, wav(200));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Writes the unzipped book, marker included, under the books directory.
     */
    static File install(String booksDir) throws IOException {
        File bookDir = new File(booksDir, String.valueOf(BOOK_ID));
        bookDir.mkdirs();
        Files.write(new File(bookDir, "audio.json").toPath(), AUDIO_JSON.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(bookDir, "finger.json").toPath(), FINGER_JSON.getBytes(StandardCharsets.UTF_8));
        for (String name : AUDIO_FILES) {
            try (FileOutputStream out = new FileOutputStream(new File(bookDir, name))) {
                out.write(wav(200));
            }
        }
        new File(bookDir, "unzip.txt").createNewFile();
        return bookDir;
    }

    /**
     * A recognition result: a page of book 7.
     */
    static RecognizeEntity.BrsBean recognizedPage(int pageId, int pageType) {
        return new Gson().fromJson("{\"data\":{\"page\":{\"bookId\":" + BOOK_ID + ",\"pageId\":" + pageId
                + ",\"type\":" + pageType + ",\"physicalIndex\":3},\"book\":{\"bookId\":" + BOOK_ID
                + ",\"securityId\":\"s7\",\"bookName\":\"Seven\"}}}", RecognizeEntity.BrsBean.class);
    }

    /**
     * The server's book info for book 7.
     */
    static BookInfoEntity bookInfo(long timestamp, String downloadUrl) {
        return new Gson().fromJson("{\"bookId\":" + BOOK_ID + ",\"name\":\"Seven\",\"timestamp\":" + timestamp
                + ",\"resourceDownloadURL\":\"" + downloadUrl + "\"}", BookInfoEntity.class);
    }

    /**
     * Silent 8 kHz mono 16-bit PCM.
     */
    static byte[] wav(int ms) {
        int samples = 8000 * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    /**
     * Sets VTAudioCtrl up for the app, reporting each clip's start and end to audioEvents as
     * "start voiceType audioId" and "complete voiceType audioId".
     */
    static void listenToAudio(Application app, List<String> audioEvents) {
        VTAudioCtrl.getInstance().init(app);
        VTAudioCtrl.getInstance().registerAudioStateListener(new IAudioStateListener() {
            @Override
            public void onAudioStart(int voiceType, int audioId) {
                audioEvents.add("start " + voiceType + " " + audioId);
            }

            @Override
            public void onAudioComplete(int voiceType, int audioId) {
                audioEvents.add("complete " + voiceType + " " + audioId);
            }
        });
    }

    /**
     * A recognition listener that keeps the pages it is handed and lets the SDK go on.
     */
    static IRecognizeListener keepingRecognized(List<VTBRBookDataModel> recognized) {
        return new IRecognizeListener() {
            @Override
            public boolean onRecognizeSuccess(VTBRBookDataModel bookDataModel) {
                recognized.add(bookDataModel);
                return false;
            }

            @Override
            public void onRecognizeFail(int code, String msg) {
            }

            @Override
            public void onGetBookInfoFail(int code, String msg) {
            }

            @Override
            public boolean onGetBookInfoSuccess(BookInfoEntity bookInfo, boolean isDownloadNecessary) {
                return false;
            }
        };
    }

    /**
     * Stops the recognizer and the audio that reading started.
     */
    static void stopReading(VTRecognizeMgr recognizeMgr) {
        recognizeMgr.stopRecognize();
        recognizeMgr.exit();
        VTAudioCtrl.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The camera VTBRSDKManager opened.
     */
    public static Camera camera(VTBRSDKManager sdkManager) {
        Object cameraCtrl = field(field(sdkManager, "mVTCameraMgr"), "mCameraCtrl");
        return (Camera) field(field(cameraCtrl, "mCamera1"), "mCamera");
    }

    /**
     * What a channel of VTAudioCtrl ("voice", "bgm", "effect") was last asked to play, or null.
     */
    public static Uri playing(String channel) {
        Object channels = field(VTAudioCtrl.getInstance(), "mAudioChannels");
        Object player = field(field(channels, channel + "Channel"), "player");
        MediaItem item = ((SimpleExoPlayer) field(player, "mExoPlayer")).getCurrentMediaItem();
        return item != null ? item.playbackProperties.uri : null;
    }

    /**
     * A field of the owner, declared in its class or one above.
     */
    public static Object field(Object owner, String name) {
        Class<?> type = owner.getClass();
        while (!Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            type = type.getSuperclass();
        }
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, where players and results report, until the condition holds.
     */
    static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
