/*
 * ViewModel that loads the face tracker's native libraries and then initializes its model.
 */
package app.util;

import android.util.Log;

import androidx.lifecycle.ViewModel;

public class FaceTrackerModel extends ViewModel {
    /** Tag for the {@link Log}. */
    private final String TAG = FaceTrackerModel.class.getSimpleName();

    public boolean loadNativeLibs() {
        // The libraries load in this order before the model is initialized. A missing library
        // throws UnsatisfiedLinkError, which is not caught here.
        System.loadLibrary("omp");
        System.loadLibrary("WeBankFaceTracker");
        boolean isSuc = FaceModelManager.getInstance().initModel();
        if (!isSuc) {
            Log.e(TAG, "SDK模型初始化失败");
            return false;
        }
        return true;
    }

    /**
     * Always reports support.
     */
    public boolean isSupported() {
        return true;
    }

}
