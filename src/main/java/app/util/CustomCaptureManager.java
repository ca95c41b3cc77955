/*
 * Barcode capture manager that hands each decoded result to a listener in place of the base
 * class's result handling. The one-line methods expose the base lifecycle calls under public
 * names. The activity calls initialize with its intent, start to begin decoding, then pause,
 * resume and destroy along with its own lifecycle.
 */
package app.util;

import com.ralmerix.dev.activity.CustomCaptureActivity;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CustomCaptureManager extends CaptureManager {
    private ResultListener listener;

    public CustomCaptureManager(CustomCaptureActivity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    @Override
    protected void returnResult(BarcodeResult result) {
        String res = result.toString();
        if (!ViewUtil.isEmpty(res) && listener != null) {
            listener.onResult(res);
        }
    }

    public interface ResultListener {
        void onResult(String data);
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void initialize(android.content.Intent intent, android.os.Bundle savedInstanceState) { initializeFromIntent(intent, savedInstanceState); }

    public void start() { decode(); }

    public void pause() { onPause(); }

    public void resume() { onResume(); }

    public void destroy() { onDestroy(); }

    public void saveInstanceState(android.os.Bundle outState) { onSaveInstanceState(outState); }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) { onRequestPermissionsResult(requestCode, permissions, grantResults); }
}
