/*
 * Full-screen-themed Dialog that shows a loading layout. It lets an owner react to user
 * cancellation through CancelCallback, and it absorbs exceptions thrown during dismissal.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralmerix.dev.R;

import app.util.ViewUtil;

public class LoadingDialog extends Dialog {
    private View loadingView;
    private Context context;
    /**
     * Optional; it is invoked only from cancel(), so a programmatic dismiss() does not trigger it.
     */
    private CancelCallback cancelCallback;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void cancel() {
        // The callback runs before super.cancel(), while the dialog is still showing.
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Dismissing can throw, for example when the owning window has already gone; the exception
        // is printed rather than propagated, so callers can dismiss without guarding.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with the context passed to the constructor rather than getContext().
        loadingView = ViewUtil.inflate(context, R.layout.dialog_loading_fragment);
        setContentView(loadingView);
        setupViews();
    }

    private void setupViews() {
    }

    public interface CancelCallback {
        void onCancel();
    }
}
