/*
 * Stand-in for the recorder the app names audio.recorder.AudioRecorder (ZlwAudioRecorder's RecordManager, JitPack
 * only; no registry here serves it): records mono PCM from the microphone with android.media.AudioRecord on a
 * thread into a WAV file under the cache directory, and hands that file to the result listener, on the main
 * thread, once stop() is called.
 */
package audio.recorder;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder {
    private static AudioRecorder instance;
    private Application application;
    private RecordConfig config = new RecordConfig();
    private RecordResultListener resultListener;
    /** Set while a recording runs; stop() clears it. */
    private AtomicBoolean running;
    private volatile boolean paused;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /**
     * The showLog flag is ignored here; in the library it switches the recorder's logging on or
     * off.
     */
    public void init(Application application, boolean showLog) {
        this.application = application;
    }

    /**
     * Every recording is written as PCM WAV (see RecordConfig.RecordFormat).
     */
    public void setRecordFormat(RecordConfig.RecordFormat format) {
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void setRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setRecordFileCallback(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public synchronized void start() {
        if (running != null) {
            return;
        }
        // The file always goes under the cache directory, whereas the library writes to the record
        // directory set in its RecordConfig.
        File dir = new File(application.getCacheDir(), "Record");
        dir.mkdirs();
        File file = new File(dir, "record_" + System.currentTimeMillis() + ".wav");
        AtomicBoolean flag = new AtomicBoolean(true);
        running = flag;
        paused = false;
        RecordConfig c = config;
        RecordResultListener listener = resultListener;
        new Thread(() -> record(c, file, flag, listener), "AudioRecorder").start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Ends the running recording, if any; its file then goes to the result listener.
     */
    public synchronized void stop() {
        if (running != null) {
            running.set(false);
            running = null;
        }
    }

    private void record(RecordConfig c, File file, AtomicBoolean flag, RecordResultListener listener) {
        int bits = c.getEncodingConfig() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(c.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
                c.getEncodingConfig()), 2048);
        // The channel is fixed at mono here, whereas the library records with the channel
        // configuration held in RecordConfig.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, c.getSampleRate(),
                AudioFormat.CHANNEL_IN_MONO, c.getEncodingConfig(), bufferSize);
        byte[] buffer = new byte[bufferSize];
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            audioRecord.startRecording();
            while (flag.get()) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    break;
                }
                if (!paused) {
                    out.write(buffer, 0, n);
                }
            }
            audioRecord.stop();
            int dataLength = (int) out.length() - 44;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(c.getSampleRate())
                    .putInt(c.getSampleRate() * bits / 8).putShort((short) (bits / 8)).putShort((short) bits)
                    .put("data".getBytes()).putInt(dataLength);
            out.seek(0);
            out.write(header.array());
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            return;
        } finally {
            audioRecord.release();
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(file));
        }
    }
}
