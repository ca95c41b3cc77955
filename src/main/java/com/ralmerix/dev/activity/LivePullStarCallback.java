/*
 * Stores a positive star count from the response in the pull-side live activity's starCount and
 * shows it in starNum; a count of zero or less changes nothing.
 */
package com.ralmerix.dev.activity;

import android.content.Context;

import com.ralmerix.dev.bean.StarBean;

import app.net.callback.LoadingCallback;

class LivePullStarCallback extends LoadingCallback<StarBean> {
    final LivePullActivity livePullActivity;

    LivePullStarCallback(LivePullActivity activity, Class cls, Context context, boolean showLoading) {
        super(cls, context, showLoading);
      this.livePullActivity = activity;
    }

    @Override
    public void onResponse(StarBean starBean) {
        if (starBean.getData() > 0) {
          this.livePullActivity.starCount = starBean.getData();
          this.livePullActivity.starNum.setText(livePullActivity.starCount + "");
        }
    }
}
