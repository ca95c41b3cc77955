/*
 * Plays one batch of audio items in sequence on its own player, spacing the items by their start
 * times. play() replaces the queue and starts the first item. Each completion from the player
 * polls the next item and schedules it, either at once or through the count-down task. The last
 * completion of the batch is reported to the inner listener. The queue is guarded by lock, while
 * priority, startOffset and itemId describe the item most recently handed to the player; the
 * controller reads these for its priority checks and callbacks.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.common.CountDownTask;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.IPlayerListener;
import com.dravaren.vtbrsdk.audio.base.IVTPlayer;
import com.dravaren.vtbrsdk.audio.base.VTExoPlayer;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

class AudioChannel implements IAudioBase, IPlayerListener {
    private String tag = AudioChannel.class.getSimpleName();
    @Nullable
    private LinkedBlockingQueue<AudioItem> queue;
    private IVTPlayer player;
    private IInnerAudioListener listener;
    private int priority;
    /**
     * Start time, in seconds, of the item last handed to the player; the delay of the next item is
     * measured from it.
     */
    private float startOffset;
    private CountDownTask countDownTask;
    /**
     * Id of the item last started; completion, error and prepared callbacks report this id, not
     * one tied to the url they receive.
     */
    private int itemId;
    private final Object lock = new Object();

    public void setListener(IInnerAudioListener listener) {
        this.listener = listener;
    }

    AudioChannel() {
        this(null);
    }

    AudioChannel(String tag) {
        if (tag != null) {
            this.tag = this.tag + "-" + tag;
        }
        priority = 0;
        player = new VTExoPlayer(tag);
        player.setListener(this);
        countDownTask = new CountDownTask();
    }

    void play(@NonNull AudioItem[] audios) {
        synchronized (lock) {
            if (audios.length == 0) {
                LogUtils.e(tag, "audios is empty");
                return;
            }
            // A new batch replaces the old one, including an item of it still counting down.
            // Resetting the offset makes the first item's delay count from now: a start time of
            // 1.5 gives 1500 ms.
            countDownTask.cancel();
            startOffset = 0f;
            if (queue != null && queue.size() > 0) {
                queue.clear();
            }
            queue = new LinkedBlockingQueue<>();
            queue.addAll(Arrays.asList(audios));
            AudioItem first = queue.poll();
            schedulePlay(first, 0);
        }
    }

    /**
     * Records the item's start time, priority and id before starting it, so the next schedulePlay
     * and any callback refer to this item.
     */
    private void playItem(AudioItem item) {
        startOffset = item.getStartTime();
        priority = item.getPriority();
        itemId = item.getId();
        player.playAudio(item);
    }

    private void schedulePlay(AudioItem item, int time) {
        if (item == null) {
            LogUtils.d(tag, "audio == null, url:" + item.getUrl());
            return;
        }
        // delay relative to the start time of the previously played item
        long delay = (long) ((item.getStartTime() * 1000) - (time + startOffset * 1000));
        // Example: the previous item started at 1.0 s, the next starts at 3.0 s and the completion
        // reports time 1200, so delay = 3000 - (1200 + 1000) = 800 ms. An item whose start time is
        // 0 or less plays at once, and its computed delay is not used.
        if (item.getStartTime() > 0f) {
            countDownTask.start(delay, () -> playItem(item));
        } else {
            playItem(item);
        }
    }

    int getPriority() {
        return priority;
    }

    /**
     * True while the player sounds or an item waits out its delay, so a gap between two items of a
     * batch still counts as active.
     */
    boolean isActive() {
        return player != null && countDownTask != null &&
                (player.isPlaying() || countDownTask.isRunning());
    }

    void pause() {
        countDownTask.pause();
        player.pauseAudio();
    }

    void resume() {
        countDownTask.resume();
        player.resumeAudio();
    }

    /**
     * Clearing the queue means a later completion callback finds nothing left to start. Priority
     * drops to 0, so any new voice request passes the controller's priority check.
     */
    void stop() {
        player.stopAudio();
        countDownTask.cancel();
        synchronized (lock) {
            if (queue != null) {
                queue.clear();
            }
        }
        priority = 0;
    }

    @Override
    public void init(Context context) {
        player.init(context);
        priority = 0;
    }

    /**
     * Called by the player after each item. With items left, the next one is polled and scheduled
     * relative to this one. Only when the queue is empty is priority reset and the listener told,
     * with the id of the last item played. A null queue, before any play, does nothing.
     */
    @Override
    public void onComplete(String url, int time) {
        synchronized (lock) {
            if (queue != null) {
                if (queue.isEmpty()) {
                    priority = 0;
                    if (listener != null) {
                        listener.onComplete(url, itemId);
                    }
                    return;
                }
                AudioItem nextAudio = queue.poll();
                if (nextAudio != null) {
                    schedulePlay(nextAudio, time);
                }
            }
        }
    }

    /**
     * An error drops the priority to 0 but neither advances nor clears the queue.
     */
    @Override
    public void onError(String url, int code, String msg) {
        priority = 0;
        if (listener != null) {
            listener.onError(url, itemId, code, msg);
        }
    }

    @Override
    public void onPrepared(String url) {
        if (listener != null) {
            listener.onPrepared(url, itemId);
        }
    }

    @Override
    public void release() {
        countDownTask.cancel();
        player.release();
        priority = 0;
        if (queue != null) {
            queue.clear();
        }
    }
}
