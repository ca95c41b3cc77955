/*
 * Dialog that shows a fixed permission notice in which the two bracketed document titles are
 * tappable blue links, opening the user agreement and the privacy policy URLs in a web activity.
 * The confirm button only forwards to the ConfirmCallback, which must be set before the user taps
 * it. The dialog does not dismiss itself, so the callback decides what happens next.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.ralmerix.dev.manager.ActivityNavigator;

import app.config.UrlConfig;
import app.util.ViewUtil;

public class PermissionDialog extends DialogFragment {

    private TextView contentView;
    private TextView confirmButton;
    /**
     * The span offsets in setupSpannableText are fixed character indices into this string. Any
     * edit before index 41 shifts the titles and needs matching offset changes.
     */
    private String permissionText = "感谢您使用逗绘玩！为了给您提供更优质的服务，请您认真阅读《用户协议》与《隐私政策》"
            + "，并需要您授权开启以下权限：\n" + "相机与存储：慧玩与绘读功能使用";


    private ConfirmCallback confirmCallback;

    private void initViews(View view, Dialog d) {
        Window window = d.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        contentView = view.findViewById(R.id.per_content);
        confirmButton = view.findViewById(R.id.btn_confirm);
        // The listener uses confirmCallback at tap time, so setConfirmCallback must have been
        // called with a non-null value before the tap.
        confirmButton.setOnClickListener(view1 -> confirmCallback.onConfirm());
        setupSpannableText();
    }

    // spans 28-34 and 35-41 cover the two bracketed document titles in the text
    private void setupSpannableText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(permissionText);
        // A highlight colour of 0 is fully transparent, so tapping a link does not tint its
        // background.
        contentView.setHighlightColor(0);
        // Each range is six characters with an exclusive end: 28 up to 34 covers the first title
        // including its two book-title marks.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityNavigator.startWebActivity(getContext(), UrlConfig.userAgreementUrl);
            }
        }, 28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(ssb);
        // #0000FF paints the same range blue so the link is visibly distinct.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),
                28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(ssb);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityNavigator.startWebActivity(getContext(), UrlConfig.privacyPolicyUrl);
            }
        }, 35, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(ssb);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),
                35, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // TextView keeps its own copy of the spanned text, so spans added to ssb after an earlier
        // setText show up only after this final setText.
        contentView.setText(ssb);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim2);
        window.setBackgroundDrawableResource(R.color.zxing_transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ViewUtil.inflate(getActivity(), R.layout.permiss_dialog);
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
     * Store the callback before the dialog is shown.
     */
    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
