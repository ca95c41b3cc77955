/*
 * Shows a positive star count from the response in the push-side live activity's starNum view;
 * unlike the pull-side callback it stores no count, and zero or negative counts leave the text
 * unchanged.
 */
package com.ralmerix.dev.activity;

import android.content.Context;

import com.ralmerix.dev.bean.StarBean;

import app.net.callback.LoadingCallback;

class LivePushStarCallback extends LoadingCallback<StarBean> {
    final LivePushActivity livePushActivity;

    LivePushStarCallback(LivePushActivity activity, Class cls, Context context, boolean showLoading) {
        super(cls, context, showLoading);
      livePushActivity = activity;
    }

    @Override
    public void onResponse(StarBean starBean) {
        if (starBean.getData() > 0) {
          livePushActivity.starNum.setText(starBean.getData() + "");
        }
    }
}
