/*
 * Lets a viewer watch one live room. The screen fetches a pull token for the live ID from the
 * intent and joins the RTC room with it. It subscribes only to tracks from users whose ID starts
 * with "master_", and draws their video over the background image. Once the room reports
 * CONNECTED, it tells the server about the join, polls stars every 3 seconds and checks the live
 * status every minute on the shared app handler. The interact button toggles publishing the
 * viewer's own camera and microphone, and onDestroy reports leaving, cancels both polling loops
 * and tears the engine down.
 */
package com.ralmerix.dev.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.LoginBean;
import com.ralmerix.dev.bean.StarBean;
import com.ralmerix.dev.manager.App;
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

import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.Arrays;
import java.util.List;

public class LivePullActivity extends BaseActivity implements View.OnClickListener {

    /**
     * initViews reads the live ID, host avatar URL, host nickname and background image URL from
     * the intent under these keys.
     */
    public static String EXTRA_LIVE_ID = "live_id";
    public static String EXTRA_MASTER_AVATAR = "master_avatar";
    public static String EXTRA_MASTER_NICKNAME = "master_nickname";
    public static String EXTRA_LIVE_BG = "live_bg";
    private String liveId;
    private String masterAvatar;
    private String masterNickname;
    private String liveBg;
    private ImageView liveBgView;
    private CircularImageView userIcon;
    private TextView userName;
    private ImageView backButton;
    private TextView interactButton;
    private ImageView starButton;
    TextView starNum;
    /**
     * True while the viewer's own tracks are published; onClick flips it before publishing or
     * unpublishing.
     */
    private boolean interacting;
    /**
     * Stays null until the pull token request succeeds and joinRoom runs, which is why onClick and
     * onDestroy test it.
     */
    private QNRTCEngine engine;
    private QNSurfaceView surfaceView;
    /**
     * Both tracks are created on the first publish and kept, so later toggles of the interact
     * button reuse the same tracks.
     */
    private QNTrackInfo videoTrack;
    private QNTrackInfo audioTrack;
    /**
     * Counts every status check answered with code 111 and is never reset, so three such answers
     * at any spacing bring up the exit dialog.
     */
    private int statusFailCount;
    /**
     * Set on the first CONNECTED so that later CONNECTED states do not start a second
     * self-rescheduling status check.
     */
    private boolean statusChecking;
    /**
     * Used only for the star polling loop, so onDestroy can cancel that loop on its own.
     */
    private Handler starHandler = new Handler();
    /**
     * Stars sent from this screen, starting at 0; raised once for each response that sendStar
     * delivers.
     */
    int starCount;

    @Override
    protected View createContentView() {
        // Keeps the display awake for as long as this window shows the stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_live_pull);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        liveId = getIntent().getStringExtra(EXTRA_LIVE_ID);
        masterAvatar = getIntent().getStringExtra(EXTRA_MASTER_AVATAR);
        masterNickname = getIntent().getStringExtra(EXTRA_MASTER_NICKNAME);
        liveBg = getIntent().getStringExtra(EXTRA_LIVE_BG);

        backButton = findViewById(R.id.back_finish);
        interactButton = findViewById(R.id.public_cancel);
        starButton = findViewById(R.id.live_star);
        starNum = findViewById(R.id.star_num);
        userIcon = findViewById(R.id.user_icon);
        userName = findViewById(R.id.user_name);
        liveBgView = findViewById(R.id.live_bg);
        backButton.setOnClickListener(this);
        interactButton.setOnClickListener(this);
        starButton.setOnClickListener(this);

        ImageLoader.load(context, liveBgView, liveBg);
        ImageLoader.load(context, userIcon, masterAvatar);
        userName.setText(masterNickname);

        // A successful reply with non-empty data carries the room token. Any other reply shows the
        // server message and closes the screen, so the engine is never created.
        ApiService.getPullToken(liveId, new LoadingCallback<LoginBean>(LoginBean.class, context) {
            @Override
            public void onResponse(LoginBean loginBean) {
                if (loginBean.success() && !ViewUtil.isEmpty(loginBean.getData())) {
                    joinRoom(loginBean.getData());
                } else {
                    ToastUtils.showToast(context, loginBean.getMessage());
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.back_finish) {
            finish();
        } else if (vId == R.id.live_star) {
            ApiService.sendStar(liveId, new LoadingCallback<BaseBean>(BaseBean.class, context) {
                @Override
                public void onResponse(BaseBean bean) {
                    // The count is local and does not read the response body; for example, three
                    // answered taps show 3.
                    starCount++;
                    starNum.setText(starCount + "");
                }
            });
        } else if (vId == R.id.public_cancel) {
            // Until the pull token has arrived there is no engine to publish with.
            if (engine == null) {
                return;
            }
            // The flag flips first so its new value picks the branch: false to true publishes, and
            // true to false unpublishes.
            interacting = !interacting;
            if (interacting) {
                publishLocalTracks();
                interactButton.setText("我要离开");
            } else {
                unpublishLocalTracks();
                interactButton.setText("我要互动");
            }
        }
    }

    private void unpublishLocalTracks() {
        // Both tracks exist only after a first publish, so before that nothing happens. Engine
        // exceptions are printed and swallowed, which lets onDestroy go on to leave the room.
        if (videoTrack != null && audioTrack != null) {
            try {
                // 取消发布本地音视频
                engine.unPublishTracks(Arrays.asList(videoTrack, audioTrack));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startStarPolling() {
        // Clearing pending runs first keeps a single polling chain, even though every CONNECTED
        // calls this again.
        starHandler.removeCallbacksAndMessages(null);
        // Each run sends one star request and posts itself again, giving one request every 3000 ms
        // until onDestroy clears the handler.
        starHandler.postDelayed(() -> {
            ApiService.getRoomStar(liveId, new LivePullStarCallback(LivePullActivity.this, StarBean.class, context, false));
            startStarPolling();
        }, 3000);
    }

    private void publishLocalTracks() {
        // Video bitrate is 600 * 1000 = 600,000 bps; the track is built once per activity.
        if (videoTrack == null) {
            // 采集摄像头
            videoTrack = engine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.VIDEO_CAMERA)
                    .setBitrate(600 * 1000)
                    .setMaster(true)
                    .create();
        }

        // Audio bitrate is 64 * 1000 = 64,000 bps.
        if (audioTrack == null) {
            // 采集麦克风
            audioTrack = engine.createTrackInfoBuilder()
                    .setSourceType(QNSourceType.AUDIO)
                    .setBitrate(64 * 1000)
                    .setMaster(true)
                    .create();
        }

        // 发布本地音视频
        engine.publishTracks(Arrays.asList(videoTrack, audioTrack));
        // Beauty is applied after each publish, with 0.5 for each of its three parameters.
        engine.setBeauty(new QNBeautySetting(0.5f, 0.5f, 0.5f));
    }

    @Override
    protected void onDestroy() {
        // The leave notice has an empty handler, so its outcome is ignored.
        ApiService.leaveLive(new LoadingCallback<LoginBean>(LoginBean.class, context) {
            @Override
            public void onResponse(LoginBean loginBean) {
            }
        });
        // Clears every pending callback on the app-wide handler. This ends the status check loop
        // along with anything else posted there.
        App.getHandler().removeCallbacksAndMessages(null);
        starHandler.removeCallbacksAndMessages(null);
        // The engine exists only if the token request succeeded; tracks are unpublished before the
        // room is left and the engine destroyed.
        if (engine != null) {
            unpublishLocalTracks();
            engine.leaveRoom();
            engine.destroy();
        }
        super.onDestroy();
    }

    private void joinRoom(String token) {
        surfaceView = findViewById(R.id.local_surface_view);
        engine = QNRTCEngine.createEngine(this.getApplicationContext()); // 创建engine
        engine.joinRoom(token);  // 调用joinRoom接口加入房间

        // With auto-subscribe off, remote tracks arrive only when onRemotePublished subscribes to
        // them explicitly.
        engine.setAutoSubscribe(false);
        engine.setEventListener(new QNRTCEngineEventListener() { // 设置 Engine 回调
            @Override
            public void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
                System.out.println("onRemotePublished");

                // Only the host's tracks are subscribed, found by the "master_" user ID prefix;
                // tracks that other users publish are ignored.
                if (remoteUserId.startsWith("master_")) {
                    engine.subscribeTracks(trackInfoList);
                    for (QNTrackInfo trackInfo : trackInfoList) {
                        if (trackInfo.getTrackKind().equals(QNTrackKind.VIDEO)) {
                            // 设置主播视频的渲染窗口
                            engine.setRenderWindow(trackInfo, surfaceView);
                            // The background image is hidden once a host video track has a render
                            // window, so the stream shows through.
                            liveBgView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onRoomStateChanged(QNRoomState state) {
                // Only CONNECTED is handled. Each time it is reached, the server is told about the
                // join and star polling is restarted; the self-rescheduling status check is started
                // only the first time.
                switch (state) {
                    case CONNECTED:
                        // The server join notice is sent on every CONNECTED, and its response is
                        // ignored.
                        ApiService.joinLive(liveId, new LoadingCallback<LoginBean>(LoginBean.class, context) {
                            @Override
                            public void onResponse(LoginBean loginBean) {

                            }
                        });
                        if (!statusChecking) {
                            statusChecking = true;
                            startStatusCheck();
                        }
                        startStarPolling();
                }
            }

            @Override
            public void onRemoteUserJoined(String s, String s1) {

            }

            @Override
            public void onRemoteUserLeft(String s) {

            }

            @Override
            public void onLocalPublished(List<QNTrackInfo> list) {
                System.out.println("onLocalPublished");
            }

            @Override
            public void onSubscribed(String s, List<QNTrackInfo> list) {

            }

            @Override
            public void onKickedOut(String s) {

            }

            @Override
            public void onRemoteUnpublished(String s, List<QNTrackInfo> list) {

            }

            @Override
            public void onError(int errorCode, String description) {
                // Engine errors appear as a toast that joins the code and the description.
                ToastUtils.showToast(context, errorCode + "=================" + description);
            }

            @Override
            public void onMessageReceived(QNCustomMessage qnCustomMessage) {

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
            public void onSubscribedProfileChanged(String s, List<QNTrackInfo> list) {

            }

            @Override
            public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {

            }

            @Override
            public void onCreateMergeJobSuccess(String jobId) {

            }

            @Override
            public void onCreateForwardJobSuccess(String jobId) {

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
        });
    }

    private void startStatusCheck() {
        // Each run waits 60,000 ms (1000 * 60) and requests the live status. It then posts itself
        // again at once, without waiting for the answer.
        App.getHandler().postDelayed(() -> {
            ApiService.checkLiveStatus(context, liveId, result -> {
                BaseBean baseBean = ApiService.getGson().fromJson(result, BaseBean.class);
                // 累计三次返回 111 后提示并退出
                if (baseBean.getCode() == 111) {
                    // For example, code 111 at the first, third and seventh check gives counts 1,
                    // 2 and 3, and the third shows the dialog; other codes leave the count as it
                    // is.
                    statusFailCount++;
                    if (statusFailCount >= 3) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage(baseBean.getMessage())
                                .setPositiveButton("确定", (dialog1, which) -> finish())
                                .show();
                        // The dialog can't be cancelled, so its positive button, which finishes
                        // the activity, is the only way out.
                        dialog.setCancelable(false);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#f33780"));
                    }
                }
            });
            startStatusCheck();
        }, 1000 * 60);
    }
}
