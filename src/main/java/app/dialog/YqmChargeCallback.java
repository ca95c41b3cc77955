/*
 * Handles the server reply to an invite-code request made by InviteCodeDialog. On success it
 * copies the returned charge data into the pending YQMEvent, posts it and closes the dialog. On
 * failure it shows the server's message in a toast and leaves the dialog open so the user can try
 * another code.
 */
package app.dialog;

import android.content.Context;

import com.ralmerix.dev.bean.ChargeBean;
import com.ralmerix.dev.event.YQMEvent;

import app.net.callback.LoadingCallback;
import app.util.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class YqmChargeCallback extends LoadingCallback<ChargeBean> {
    /**
     * Held so the callback can dismiss the dialog and use its context for the toast.
     */
    final InviteCodeDialog outerDialog;
    /**
     * Created by the dialog before the request and filled in here only when the reply succeeds.
     */
    final YQMEvent event;

    YqmChargeCallback(InviteCodeDialog outerDialog, Class<ChargeBean> chargeBeanClass, Context context, YQMEvent event) {
        super(chargeBeanClass, context);
        this.outerDialog = outerDialog;
        this.event = event;
    }

    @Override
    public void onResponse(ChargeBean bean) {
        // Only a successful reply posts the event, so subscribers never receive a charge value
        // from a failed request.
        if (bean.success()) {
            event.mYqmMoney = bean.getData();
            EventBus.getDefault()
                    .post(event);
            outerDialog.dismiss();
        } else {
            ToastUtils.showToastWindow(outerDialog.getContext(), bean.getMessage());
        }
    }
}
