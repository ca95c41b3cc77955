/*
 * Counts elapsed time on screen as HH:MM:SS, one tick per second, and reports the session on
 * EventBus when the screen closes. initViews starts a self-rescheduling Handler message chain and
 * stamps the start time, while finish stamps the end time, posts the GameTimeEvent and stops the
 * chain. Both buttons go through finish, and a sound asset plays half a second after setup.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.event.GameTimeEvent;
import com.ralmerix.dev.manager.App;

import app.util.AudioPlayer;
import app.util.ViewUtil;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class TimerGameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, stopButton;
    private TextView timerText;
    private Handler timerHandler;
    private int seconds;
    /**
     * Start and end are both whole seconds since the epoch, so a receiver can subtract them to get
     * the session length.
     */
    private GameTimeEvent gameTimeEvent = new GameTimeEvent();

    @Override
    public void finish() {
        // Integer division drops the milliseconds, matching how startTime is stamped.
        gameTimeEvent.endTime = System.currentTimeMillis() / 1000;
        EventBus.getDefault().post(gameTimeEvent);
        // Without this the pending tick would keep rescheduling itself after the screen is gone.
        timerHandler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops the tick when the screen goes away without finish().
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_timer_game);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_finish:
            case R.id.stop_game:
                finish();
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backButton = (ImageView) findViewById(R.id.back_finish);
        timerText = (TextView) findViewById(R.id.ticket_tv);
        stopButton = (ImageView) findViewById(R.id.stop_game);

        backButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        timerHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Each message adds one second and rebuilds the label. For example, 3725 gives
                // 3725/3600=1, 3725%3600=125, 125/60=2 and 125%60=5, shown as 01:02:05. The "00"
                // pattern pads to at least two digits but does not cap, so 100 hours shows as 100.
                seconds++;
                String hour = new DecimalFormat("00").format(seconds / 3600);// 时
                String minute = new DecimalFormat("00").format(seconds % 3600 / 60);// 分
                String second = new DecimalFormat("00").format(seconds % 3600 % 60);// 秒
                timerText.setText(hour + ":" + minute + ":" + second);

                // Queues the next tick, which keeps the chain running until
                // removeCallbacksAndMessages clears the queue.
                Message message = Message.obtain();
                message.what = 0;
                sendMessageDelayed(message, 1000);
            }
        };
        // The first tick is also delayed, so the label first changes one second after setup.
        timerHandler.sendMessageDelayed(Message.obtain(timerHandler, 1), 1000);

        gameTimeEvent.startTime = System.currentTimeMillis() / 1000;

        // Runs on the app-wide handler 500 ms after setup; the completion listener does nothing.
        App.getHandler().postDelayed(() -> AudioPlayer.playAsset(context, "log_jsjs.mp3", player -> {

        }), 500);
    }
}
