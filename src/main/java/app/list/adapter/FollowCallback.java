package app.list.adapter;

import android.content.Context;

import com.ralmerix.dev.bean.BaseBean;

import app.net.callback.LoadingCallback;

/**
 * Reloads the user list once a follow request has been answered.
 */
class FollowCallback extends LoadingCallback<BaseBean> {
    final UserListAdapter adapter;

    FollowCallback(UserListAdapter adapter, Class responseClass, Context context) {
        super(responseClass, context);
        this.adapter = adapter;
    }

    /**
     * Any answer, whatever its content, makes the activity reload the whole user list.
     */
    @Override
    public void onResponse(BaseBean result) {
        this.adapter.activity.loadUsers();
    }
}
