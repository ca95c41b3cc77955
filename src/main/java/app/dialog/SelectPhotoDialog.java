/*
 * Bottom-anchored dialog offering camera, photo list or cancel. The chosen source is reported as
 * an integer code through a PhotoSourceListener set by the owner. Picking a source does not close
 * the dialog, so the listener must dismiss it if needed. Cancel only dismisses and does not notify
 * the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralmerix.dev.R;

import app.util.ViewUtil;

public class SelectPhotoDialog extends DialogFragment implements View.OnClickListener {
    private TextView cameraButton;
    private TextView photoListButton;

    private TextView cancelButton;

    /**
     * May be null; taps on the source buttons are then ignored.
     */
    private PhotoSourceListener listener;

    private void initViews(View view, Dialog d) {
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchored to the bottom of the screen; the other dialogs in this package centre their
        // windows.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        cameraButton = view.findViewById(R.id.make_camera);
        photoListButton = view.findViewById(R.id.make_photo_list);
        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        photoListButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Camera is reported as 1 and the photo list as 2. Listeners must use these exact
            // codes.
            case R.id.make_camera:
                if (listener != null)
                    listener.onSourceSelected(1);
                break;
            case R.id.make_photo_list:
                if (listener != null)
                    listener.onSourceSelected(2);
                break;
            // The listener is not called on cancel, so owners cannot tell a cancel from the user
            // closing the dialog another way.
            case R.id.cancel:
                dismiss();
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
        View view = ViewUtil.inflate(getActivity(), R.layout.select_photo_dialog);
        initViews(view, dialog);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow()
                    .setLayout(dm.widthPixels - ViewUtil.dpToPx(28),
                            getDialog().getWindow()
                                    .getAttributes().height);
        }
    }

    /**
     * photoSource is 1 for the camera or 2 for the photo list.
     */
    public interface PhotoSourceListener {
        void onSourceSelected(int photoSource);
    }

    /**
     * Can be replaced at any time; each tap uses whichever listener is current.
     */
    public void setListener(PhotoSourceListener photoSourceListener) {
        this.listener = photoSourceListener;
    }
}
