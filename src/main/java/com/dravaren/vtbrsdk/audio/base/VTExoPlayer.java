/*
 * Plays sounds through ExoPlayer behind IVTPlayer. init() builds the player, attaches
 * playerEventListener, and sets up a main-looper handler and a data source factory; before init,
 * and after release(), playback calls do nothing. Each control call goes through runOnMainThread,
 * which runs it at once on the main thread and otherwise posts it there without waiting. play()
 * turns an AudioItem into a Uri by source type and prepares it with play-when-ready on. The event
 * listener turns player state changes into onPrepared, onComplete and onError calls, and caches
 * the playing flag in mPlaying.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class VTExoPlayer implements IVTPlayer {

    /**
     * Not final, because the constructor may add a suffix; init() also builds the user agent
     * string from it.
     */
    private String TAG = VTExoPlayer.class.getSimpleName();

    @Nullable
    private SimpleExoPlayer mExoPlayer;
    private Context mContext;
    private MediaSource mMediaSource;

    private DefaultDataSourceFactory mDefaultDataSourceFactory;

    private String mUrl;
    private IPlayerListener mListener;

    @Nullable
    private android.os.Handler mAudioHandler;
    @Nullable
    private android.os.Handler mMainHandler;
    /**
     * Whether the player plays, as its listener last reported on the main thread, for
     * isPlaying() on other threads.
     */
    private final ObjectWrapper<Boolean> mPlaying = new ObjectWrapper<>();

    public VTExoPlayer() {
        this(null);
    }

    public VTExoPlayer(String suffix) {
        if (suffix != null) {
            // For example, suffix "bgm" gives "VTExoPlayer-bgm".
            TAG = this.TAG + "-" + suffix;
        }
    }

    @Override
    public void init(@NonNull Context context) {
        mContext = context;

        mExoPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(new DefaultTrackSelector()).build();
        mExoPlayer.addListener(playerEventListener);
        mAudioHandler = new android.os.Handler(Looper.getMainLooper());
        //播放器操作都切到主线程执行
        mMainHandler = new android.os.Handler(Looper.getMainLooper());
        mDefaultDataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, TAG));
    }

    @Override
    public void playAudio(@NonNull AudioItem item) {
        // Set at once on the calling thread, ahead of the posted play; every listener callback
        // reports this value.
        mUrl = item.getUrl();

        runOnMainThread(() -> {
            play(item);
            return null;
        }, null);
    }

    private void play(AudioItem item) {
        if (mExoPlayer == null) {
            return;
        }
        Uri uri = generateUri(item.getUrl(), item.getSrcType());
        mMediaSource = new ProgressiveMediaSource.Factory(mDefaultDataSourceFactory).createMediaSource(uri);
        // Set before prepare so sound starts as soon as the source is ready; it also clears any
        // earlier pause.
        mExoPlayer.setPlayWhenReady(true);

        //循环播放时重复3次
        if (item.isLoop()) {
            mExoPlayer.prepare(new LoopingMediaSource(mMediaSource, 3));
        } else {
            // Preparing a new source replaces the old one, so no stop is needed between items.
            mExoPlayer.prepare(mMediaSource);
        }
    }

    @Override
    public void pauseAudio() {
        runOnMainThread(() -> {
            if (mExoPlayer != null) {
                // Keeps the source and position, so resumeAudio only has to turn playWhenReady
                // back on.
                mExoPlayer.setPlayWhenReady(false);
            }
            return null;
        }, null);
    }

    @Override
    public void resumeAudio() {
        runOnMainThread(() -> {
            if (mExoPlayer != null) {
                mExoPlayer.setPlayWhenReady(true);
            }
            return null;
        }, null);
    }

    @Override
    public void stopAudio() {
        runOnMainThread(() -> {
            if (mExoPlayer != null) {
                // stop(true) also resets the player and drops its source, so resumeAudio plays
                // nothing until the next playAudio.
                mExoPlayer.stop(true);
            }
            return null;
        }, null);
    }


    @Override
    public boolean isPlaying() {
        if (mExoPlayer == null) {
            return false;
        }
        // checkPlaying must run on the main thread. Other threads read the state the player last
        // reported there.
        Boolean check = isMainThread() ? checkPlaying() : mPlaying.get();
        // mPlaying holds null until the first state change, and null counts as false.
        return check != null ? check : false;
    }

    @Override
    public void setListener(IPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void release() {
        runOnMainThread(() -> {
            releaseMedia();
            return null;
        }, null);

        mContext = null;
        mUrl = null;
        mListener = null;
        mAudioHandler = null;
        // With mMainHandler null, later calls from other threads are dropped by runOnMainThread.
        mMainHandler = null;
    }

    private interface MainThreadTask<T> {
        T invoke();
    }

    @Nullable
    private <T> T runOnMainThread(MainThreadTask<T> task, T defaultValue) {
        if (isMainThread()) {
            return task.invoke();
        } else if (mMainHandler != null) {
            final ObjectWrapper<T> wrapper = new ObjectWrapper<>();
            mMainHandler.post(() -> wrapper.set(task.invoke()));
            if (defaultValue != null) {
                return wrapper.get();
            }
            return null;
        } else {
            return defaultValue;
        }
    }

    /**
     * 必须在主线程调用
     */
    private boolean checkPlaying() {
        if (mExoPlayer == null) {
            return false;
        }
        // Playing means READY with playWhenReady on; buffering, idle, ended and paused all read as
        // false.
        return mExoPlayer.getPlaybackState() == Player.STATE_READY && mExoPlayer.getPlayWhenReady();
    }

    private boolean isMainThread() {
        // myLooper() is null on a thread with no looper, which also compares unequal.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 必须在主线程调用
     */
    private void releaseMedia() {
        if (mExoPlayer == null) {
            return;
        }

        mExoPlayer.release();
        // Keeps the cached flag from still reporting playing for the released player.
        mPlaying.set(false);
        mExoPlayer = null;
        mMediaSource = null;
        mDefaultDataSourceFactory = null;
    }

    @Nullable
    private Uri generateUri(String url, int srcType) {
        Uri uri;
        switch (srcType) {
            case AudioItem.SRC_TYPE_ASSETS:
                uri = Uri.parse("file:///android_asset/" + url);
                break;
            case AudioItem.SRC_TYPE_FILE:
                uri = Uri.fromFile(new File(url));
                break;
            case AudioItem.SRC_TYPE_URL:
                uri = Uri.parse(url);
                break;
            default:
                uri = null;
        }
        return uri;
    }

    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (mListener != null) {
                // The ExoPlaybackException type is passed as the error code.
                mListener.onError(mUrl, error.type, error.getMessage());
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            mPlaying.set(playbackState == Player.STATE_READY && playWhenReady);
            // Fires on every change into ready-and-playing, such as after a resume or after
            // buffering, not only on the first start.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                if (mListener != null) {
                    mListener.onPrepared(mUrl);
                }
            }

            // With a LoopingMediaSource, ENDED comes only after the last repeat.
            if (playbackState == Player.STATE_ENDED && playWhenReady) {
                if (mListener != null && mExoPlayer != null) {
                    mListener.onComplete(mUrl, (int)mExoPlayer.getDuration());
                }
            }
        }
    };
}
