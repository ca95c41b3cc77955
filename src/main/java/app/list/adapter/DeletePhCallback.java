/*
 * Handles the server reply to deleting one media record from MediaManageAdapter. On success it
 * drops that record from the adapter's list and redraws; otherwise it shows the server message as
 * a toast.
 */
package app.list.adapter;

import android.content.Context;

import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.PHDetailBean;

import app.net.callback.LoadingCallback;
import app.util.toast.ToastUtils;

class DeletePhCallback extends LoadingCallback<BaseBean> {

    final PHDetailBean bean;
    final MediaManageAdapter owner;

    DeletePhCallback(MediaManageAdapter owner, Class<BaseBean> cls, Context context, PHDetailBean bean) {
        super(cls, context);
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public void onResponse(BaseBean resp) {
        if (resp.success()) {
            // List.remove(Object) matches by equals, so the record is found by value, not by
            // position.
            owner.items.remove(bean);
            owner.notifyDataSetChanged();
        } else {
            ToastUtils.showToastWindow(owner.context, resp.getMessage());
        }
    }
}
