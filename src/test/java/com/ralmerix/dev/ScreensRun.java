package com.ralmerix.dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ralmerix.dev.activity.Screens;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not part of the test run (mvn -B test -Dtest=ScreensRun): starts the
 * stand-in server, points the app at it, starts the app from the manifest's launcher intent and goes
 * through the first screens as a new user does (the notice, login with the SMS code the server
 * makes, the home screen, the profile form), writing a PNG of each screen shown to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensRun {
    private static final String PHONE = "13800000000";
    private final File dir = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        AppHosts.startBackend();
        dir.mkdirs();

        Context context = RuntimeEnvironment.getApplication();
        Activity screen = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        DialogFragment notice = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
        notice.getDialog().findViewById(R.id.btn_confirm).performClick();
        screen = next(screen);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(PHONE);
        screen.findViewById(R.id.get_code).performClick();
        Screens.settle();
        ((EditText) screen.findViewById(R.id.et_code)).setText(Backend.smsCodes.get(PHONE));
        screen.findViewById(R.id.start_login).performClick();
        screen = next(screen);
        next(screen);
        Backend.stop();
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Screens.open(type, intent);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File(dir, String.format("%02d-%s.png", ++shots, type.getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen shown: " + file);
        return activity;
    }

    private Activity next(Activity from) throws Exception {
        return open(Screens.startedNext(from));
    }
}
