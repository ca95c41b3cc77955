/*
 * Dialog that asks for an invite code and reports it through an EventBus YQMEvent. On confirm, the
 * trimmed input goes to ApiService.getChargeByInvite. A YqmChargeCallback then posts the event
 * with the returned charge and closes this dialog on success, or shows a toast and leaves it open
 * on failure. When the field has no text object at all, an event with an empty code is posted
 * right away, without any server call. The close icon dismisses the dialog without posting
 * anything.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.ChargeBean;
import com.ralmerix.dev.event.YQMEvent;

import app.net.api.ApiService;
import app.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class InviteCodeDialog extends DialogFragment {

    private void initViews(View view, Dialog d) {
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        EditText yqmInput = view.findViewById(R.id.input_yqm);
        TextView confirmButton = view.findViewById(R.id.btn_confirm);
        ImageView close = view.findViewById(R.id.dismiss_dialog);
        close.setOnClickListener(view1 -> dismiss());
        // A new YQMEvent is built on every tap, so retrying after a failed request never reuses
        // the previous event.
        confirmButton.setOnClickListener(view1 -> {
            YQMEvent yqmEvent = new YQMEvent();
            if (yqmInput.getText() != null) {
                yqmEvent.mYqm = yqmInput.getText()
                        .toString()
                        .trim();
                // Whitespace-only input trims to an empty string and is still sent to the server.
                ApiService.getChargeByInvite(yqmEvent.mYqm,
                        new YqmChargeCallback(InviteCodeDialog.this, ChargeBean.class,
                                getContext(), yqmEvent));
            } else {
                // This branch posts without contacting the server, so subscribers can receive an
                // empty code with no charge value set.
                yqmEvent.mYqm = "";
                EventBus.getDefault()
                        .post(yqmEvent);
                dismiss();
            }

        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim2);
        window.setBackgroundDrawableResource(R.color.zxing_transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ViewUtil.inflate(getActivity(), R.layout.yqm_dialog);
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
            // Makes the window the screen width minus 28 dp and keeps its current height.
            getDialog().getWindow()
                    .setLayout(dm.widthPixels - ViewUtil.dpToPx(28),
                            getDialog().getWindow()
                                    .getAttributes().height);
        }
    }
}
