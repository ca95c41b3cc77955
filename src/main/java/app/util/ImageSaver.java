/*
 * Writes a raw camera frame to a file under the app's cache directory. saveAsync starts a new
 * thread for each call; that thread creates the file if needed and hands it to saveJpeg, which
 * converts the frame and writes it.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.ralmerix.dev.manager.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    public static void saveAsync(final String filePath, final byte[] bytes) {
        new Thread(() -> {
            try {
                // filePath is relative to the cache directory. If the parent folder is missing,
                // createNewFile throws and the IOException is logged.
                File saveFile = new File(App.getApplication().getCacheDir(), filePath);
                Log.e("filePath", saveFile.getPath());
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                saveJpeg(bytes, saveFile);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("e", e.getMessage());
            }
        }).start();
    }


    public static void saveJpeg(byte[] mJpeg, File saveFile) {
        if (mJpeg == null)
            return;
        // The bytes are read as a 640x480 NV21 frame, which takes 640*480*3/2 = 460800 bytes.
        YuvImage im = new YuvImage(mJpeg, ImageFormat.NV21, 640, 480, null);
        Rect r = new Rect(0, 0, 640, 480);
        try {
            ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
            // The frame is compressed to JPEG at quality 100 in memory and decoded back to a
            // Bitmap, and that Bitmap is written to the file as PNG.
            im.compressToJpeg(r, 100, outputstream);
            Bitmap bmp = BitmapFactory.decodeByteArray(outputstream.toByteArray(), 0, outputstream.size());
            try (FileOutputStream fOut = new FileOutputStream(saveFile)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }
            outputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
