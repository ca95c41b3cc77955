/*
 * Dialog that shows a money amount and, on confirm, posts a MoneyEvent on the default EventBus,
 * then dismisses. The amount must be assigned before the view is built, because it is read only
 * once, when the label is filled.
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
import com.ralmerix.dev.event.MoneyEvent;

import app.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class SelectMoneyDialog extends DialogFragment {

    /**
     * Shown through string concatenation of the double, so 5 is displayed as "5.0元".
     */
    public double amount;

    private void initViews(View view, Dialog d) {
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        TextView moneyText = view.findViewById(R.id.money_txt);
        moneyText.setText(amount + "元");
        TextView confirmButton = view.findViewById(R.id.btn_confirm);
        // The posted MoneyEvent is newly constructed and no field is set on it here, so
        // subscribers get no amount from this event.
        confirmButton.setOnClickListener(view1 -> {
            EventBus.getDefault()
                    .post(new MoneyEvent());
            dismiss();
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
        View view = ViewUtil.inflate(getActivity(), R.layout.select_money_dialog);
        initViews(view, dialog);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the window the screen width minus 28 dp and keeps its current height.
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
}
