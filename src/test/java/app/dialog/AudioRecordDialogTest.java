/*
 * Checks that stopping an AudioRecordDialog posts an AudioEvent whose local file is a WAV with
 * data after its 44-byte header, and that the dialog is dismissed. The microphone is fed a shadow
 * source, and the event is caught by a receiver on the default EventBus.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.ralmerix.dev.R;
import com.ralmerix.dev.activity.Screens;
import com.ralmerix.dev.event.AudioEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordDialogTest {
    public static class Receiver {
        AudioEvent event;

        @Subscribe
        public void onEvent(AudioEvent e) {
            event = e;
        }
    }

    @Test
    public void recordingIsPostedAsAudioEventOnStop() throws Exception {
        // Gives the shadow AudioRecord a source to read; clearSource in the finally block undoes
        // it.
        Screens.feedMicrophone();
        Receiver receiver = new Receiver();
        // Registered before the dialog shows, so the event cannot be posted before anyone listens.
        EventBus.getDefault().register(receiver);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            AudioRecordDialog dialog = new AudioRecordDialog();
            dialog.show(activity.getSupportFragmentManager(), null);
            // Runs pending main-thread work so the dialog and its views exist before the click.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);

            dialog.getDialog().findViewById(R.id.stop_ly).performClick();
            // Waits up to 5000 ms for the event, which may be posted from another thread.
            Screens.until(() -> receiver.event != null, 5000);
            // Runs the dismissal queued on the main thread before isAdded is checked.
            shadowOf(Looper.getMainLooper()).idle();

            File file = new File(receiver.event.audioLocalPath);
            byte[] head = new byte[4];
            try (FileInputStream in = new FileInputStream(file)) {
                in.read(head);
            }
            assertEquals("RIFF", new String(head));
            // More than the 44-byte header, so some samples were written.
            assertTrue(file.length() > 44);
            assertFalse(dialog.isAdded());
        } finally {
            // Unregistering and clearing the source in finally keeps a failure from leaking into
            // other tests.
            EventBus.getDefault().unregister(receiver);
            ShadowAudioRecord.clearSource();
        }
    }
}
