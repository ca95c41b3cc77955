/*
 * Dialog that either records a new MP3 clip or plays an existing file, depending on whether
 * filePath is empty when its view is built. In record mode it configures the shared AudioRecorder,
 * starts it and shows pause/stop controls. When the recorder hands back a file, the dialog posts
 * an AudioEvent carrying the file's absolute path and dismisses itself. In play mode it hides the
 * controls, plays the file through AudioPlayer and dismisses when playback completes. In both
 * modes a self-rescheduling Handler tick updates a seconds counter. onDestroy stops playback,
 * clears the ticks and, in record mode only, stops and drops the recorder.
 */
package app.dialog;

import android.app.Dialog;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralmerix.dev.R;
import com.ralmerix.dev.event.AudioEvent;
import com.ralmerix.dev.manager.App;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import app.util.AudioPlayer;
import app.util.ViewUtil;
import audio.recorder.AudioRecorder;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class AudioRecordDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Must be assigned before the dialog is shown, because initViews reads it once to choose
     * between record mode and play mode.
     */
    public String filePath;
    private TextView lengthText;
    private ImageView pauseButton;
    private ImageView stopButton;
    private LinearLayout pauseStopLayout;
    /**
     * Tracks whether the recorder is currently paused; each tap on the pause button flips it.
     */
    private boolean paused;
    /**
     * Carries the pending one-second tick. removeCallbacksAndMessages(null) on this handler is the
     * only way the counter is paused or stopped.
     */
    private Handler handler = new Handler();
    /**
     * Not reset on pause, so resuming continues counting from where the count stopped.
     */
    private int elapsedSeconds;

    private void initViews(View view, Dialog d) {
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        lengthText = view.findViewById(R.id.audio_length);
        pauseStopLayout = view.findViewById(R.id.pause_stop_layout);
        pauseButton = view.findViewById(R.id.pause_ly);
        stopButton = view.findViewById(R.id.stop_ly);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        lengthText.setText("0\"");
        // no file given: record a new one, otherwise play the given file
        if (ViewUtil.isEmpty(filePath)) {
            pauseStopLayout.setVisibility(View.VISIBLE);
            recorder = AudioRecorder.getInstance();
            recorder.init(App.getInstance(), false);
            recorder.setRecordFormat(RecordConfig.RecordFormat.MP3);
            // Each setRecordConfig reads the current config, changes one setting and writes it
            // back: first a 16000 Hz sample rate, then 8-bit PCM encoding.
            recorder.setRecordConfig(recorder.getRecordConfig()
                    .setSampleRate(16000));
            recorder.setRecordConfig(recorder.getRecordConfig()
                    .setEncodingConfig(AudioFormat.ENCODING_PCM_8BIT));
            // Registered on the same singleton held in recorder. This callback, not the stop
            // button, posts the result and dismisses the dialog.
            AudioRecorder.getInstance().setRecordFileCallback(new RecordResultListener() {
                @Override
                public void onResult(File file) {
                    AudioEvent audioEvent = new AudioEvent();
                    audioEvent.audioLocalPath = file.getAbsolutePath();
                    EventBus.getDefault()
                            .post(audioEvent);
                    dismiss();
                }
            });
            recorder.start();
        } else {
            pauseStopLayout.setVisibility(View.GONE);
            AudioPlayer.play(filePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    dismiss();
                }
            });
        }
        // Runs in both modes; during playback nothing pauses it, so it counts until the dialog is
        // dismissed.
        startTimer();
    }

    /**
     * Each tick increments the count, shows it (after 3 ticks the label reads 3") and schedules
     * the next tick 1000 ms later. Exactly one tick is pending at a time, so calling this while a
     * tick is still pending would start a second chain and advance the count twice per second.
     */
    private void startTimer() {
        handler.postDelayed(() -> {
            elapsedSeconds++;
            lengthText.setText(elapsedSeconds + "\"");
            startTimer();
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        // Both buttons sit in pauseStopLayout, which is hidden in play mode. Their cases therefore
        // run only in record mode, where recorder is non-null.
        switch (view.getId()) {
            case R.id.pause_ly:
                paused = !paused;
                if (paused) {
                    // Pausing the recorder and clearing the tick together keeps the shown seconds
                    // in step with the recorded audio.
                    recorder.pause();
                    handler.removeCallbacksAndMessages(null);
                    pauseButton.setImageResource(R.drawable.resume_ly);
                } else {
                    recorder.resume();
                    // Safe to restart the tick here because the pause branch removed the pending
                    // tick.
                    startTimer();
                    pauseButton.setImageResource(R.drawable.pause_ly);
                }
                break;
            case R.id.stop_ly:
                // The tick is cleared before stopping. The dialog closes later, from the result
                // callback registered in initViews.
                handler.removeCallbacksAndMessages(null);
                recorder.stop();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim2);
        window.setBackgroundDrawableResource(R.color.zxing_transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ViewUtil.inflate(getActivity(), R.layout.audio_dialog);
        initViews(view, dialog);
        return view;
    }

    /**
     * Assigned only in record mode; it stays null during playback.
     */
    private AudioRecorder recorder;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called in both modes, so playback started by this dialog cannot outlive it.
        AudioPlayer.stop();
        handler.removeCallbacksAndMessages(null);
        // Guarded by the same emptiness test as initViews, because recorder is null in play mode.
        if (ViewUtil.isEmpty(filePath)) {
            recorder.stop();
            recorder = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Makes the window the screen width minus 28 dp and keeps its current height.
            getDialog().getWindow()
                    .setLayout(dm.widthPixels - ViewUtil.dpToPx(28),
                            getDialog().getWindow()
                                    .getAttributes().height);
        }
    }
}
