/*
 * Runs the host side of a live room. initViews builds the engine, a 600 kbps camera track and a 64
 * kbps microphone track, previews the camera locally and joins the room with the push token from
 * the intent. When the room reports CONNECTED, the tracks are published and the server is told the
 * live has started. The data in that reply becomes the token for polling stars every 3 seconds.
 * Each remote video track gets its own 200 dp tile in a list, keyed by user ID, and the tile is
 * removed when the track is unpublished. Leaving goes through a confirmation dialog, and onDestroy
 * stops the live on the server and releases the engine.
 */
package com.ralmerix.dev.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.LoginBean;
import com.ralmerix.dev.bean.StarBean;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import app.config.PrefKeys;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ImageLoader;
import app.util.SpUtil;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivePushActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Room token from the "push_token" intent extra, passed to joinRoom.
     */
    private String pushToken;
    private QNRTCEngine engine;
    private QNSurfaceView localSurfaceView;
    private CircularImageView userIcon;
    private TextView userName;
    private ImageView backButton;
    private LinearLayout childPushList;
    /**
     * Maps each remote user ID to that user's video tile, so the tile can be found again when the
     * track is unpublished.
     */
    private Map<String, QNSurfaceView> remoteViews = new HashMap<>();
    TextView starNum;

    /**
     * Used only for star polling, so clearing it in onDestroy stops just that loop.
     */
    private Handler starHandler = new Handler();

    @Override
    protected View createContentView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_live_push);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        pushToken = getIntent().getStringExtra("push_token");
        localSurfaceView = findViewById(R.id.local_surface_view);
        childPushList = findViewById(R.id.child_push_list);
        starNum = findViewById(R.id.star_num);

        userIcon = findViewById(R.id.user_icon);
        userName = findViewById(R.id.user_name);
        backButton = findViewById(R.id.back_finish);
        backButton.setOnClickListener(this);

        // Avatar and nickname come from stored user preferences, with empty strings when unset.
        ImageLoader.load(context, userIcon, SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.avatarKey, ""));
        userName.setText(SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.nicknameKey, ""));

        // TrackInfo 推流的单个音视频轨道相关属性配置
        // 创建音视频轨道
        engine = QNRTCEngine.createEngine(this.getApplicationContext()); // 创建engine
        // The listener below captures these local tracks and publishes them only once the room
        // connects.
        QNTrackInfo localVideoTrack = engine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.VIDEO_CAMERA)
                .setBitrate(600 * 1000)
                .setMaster(true)
                .create();
        QNTrackInfo localAudioTrack = engine.createTrackInfoBuilder()
                .setSourceType(QNSourceType.AUDIO)
                .setBitrate(64 * 1000)
                .setMaster(true)
                .create();
        // 设置本地渲染窗口
        engine.setRenderWindow(localVideoTrack, localSurfaceView);
        // 调用joinRoom接口加入房间
        engine.joinRoom(pushToken);
        engine.setBeauty(new QNBeautySetting(0.5f, 0.5f, 0.5f));

        // engine is created in initViews, so it is never null in onDestroy.
        engine.setEventListener(new QNRTCEngineEventListener() { // 设置 Engine 回调

            @Override
            public void onRemoteUserJoined(String s, String s1) {

            }

            @Override
            public void onRemoteUserLeft(String s) {

            }

            @Override
            public void onRemotePublished(String remoteUserId, List<QNTrackInfo> list) {
                System.out.println("onRemotePublished");

                for (QNTrackInfo trackInfo : list) {
                    if (trackInfo.getTrackKind().equals(QNTrackKind.VIDEO)) {
                        // 为远端视频轨道添加渲染窗口
                        QNSurfaceView surfaceView = new QNSurfaceView(context);
                        // The view is added before its layout params are read. addView without
                        // params gives it default LinearLayout params, so the cast and the field
                        // changes below work.
                        childPushList.addView(surfaceView);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
                        // Square tile of 200 dp with a 5 dp gap on its right, converted to pixels
                        // for the screen density.
                        params.width = ViewUtil.dpToPx(200);
                        params.height = ViewUtil.dpToPx(200);
                        params.rightMargin = ViewUtil.dpToPx(5);
                        surfaceView.setLayoutParams(params);
                        engine.setRenderWindow(trackInfo, surfaceView);

                        // put replaces any view stored earlier for the same user ID.
                        remoteViews.put(remoteUserId, surfaceView);
                    }
                }
            }

            @Override
            public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> list) {
                System.out.println("onRemoteUnpublished");
                // Only an unpublished video track takes the user's tile, and its map entry, away.
                for (QNTrackInfo trackInfo : list) {
                    if (trackInfo.getTrackKind().equals(QNTrackKind.VIDEO)) {
                        // Takes the map entry out and removes that same view from the list in one
                        // step.
                        childPushList.removeView(remoteViews.remove(remoteUserId));
                    }
                }
            }

            @Override
            public void onSubscribed(String s, List<QNTrackInfo> list) {

            }

            @Override
            public void onLocalPublished(List<QNTrackInfo> list) {
                System.out.println("onLocalPublished");
            }

            @Override
            public void onKickedOut(String s) {

            }

            @Override
            public void onMessageReceived(QNCustomMessage qnCustomMessage) {
                System.out.println("onMessageReceived");

            }

            @Override
            public void onRemoteUserMuted(String s, List<QNTrackInfo> list) {

            }

            @Override
            public void onRemoteUserReconnecting(String s) {

            }

            @Override
            public void onRemoteUserReconnected(String s) {

            }

            @Override
            public void onError(int errorCode, String description) {
                System.out.println("onError");

                // Errors are shown as a window toast that joins the code and the description.
                ToastUtils.showToastWindow(context, errorCode + "=================" + description);
            }

            @Override
            public void onRoomStateChanged(QNRoomState state) {

                switch (state) {
                    case CONNECTED:
                        // 发布本地音视频
                        engine.publishTracks(Arrays.asList(localVideoTrack, localAudioTrack));

                        // The data field of the startLive reply becomes the token for star
                        // polling.
                        ApiService.startLive(new LoadingCallback<LoginBean>(LoginBean.class, context) {
                            @Override
                            public void onResponse(LoginBean loginBean) {
                                startStarPolling(loginBean.getData());
                            }
                        });
                }
            }

            @Override
            public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {

            }

            @Override
            public void onCreateMergeJobSuccess(String s) {

            }

            @Override
            public void onCreateForwardJobSuccess(String s) {

            }

            @Override
            public void onRoomLeft() {

            }

            @Override
            public void onStatisticsUpdated(QNStatisticsReport qnStatisticsReport) {

            }

            @Override
            public void onRemoteStatisticsUpdated(List<QNStatisticsReport> list) {

            }

            @Override
            public void onSubscribedProfileChanged(String s, List<QNTrackInfo> list) {

            }

        });
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the on-screen back button come here. The positive button
        // finishes the activity and the negative one only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("确定要退出直播吗？")
                .setMessage("点击确定按钮将会退出直播")
                .setPositiveButton("确定", (dialog1, which) -> finish()).setNegativeButton("取消", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#f33780"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#f33780"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_finish) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The stop notice is sent with an empty handler before the engine leaves the room and is
        // destroyed.
        ApiService.stopLive(new LoadingCallback<LoginBean>(LoginBean.class, context) {
            @Override
            public void onResponse(LoginBean loginBean) {

            }
        });
        engine.leaveRoom();
        engine.destroy();
        // Removing the pending callbacks ends the star polling chain.
        starHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startStarPolling(String token) {
        // Clears pending runs so only one chain exists; each run asks for stars with the token and
        // posts itself again after 3000 ms.
        starHandler.removeCallbacksAndMessages(null);
        starHandler.postDelayed(() -> {
            ApiService.getRoomStar(token, new LivePushStarCallback(LivePushActivity.this, StarBean.class, context, false));
            startStarPolling(token);
        }, 3000);
    }
}
