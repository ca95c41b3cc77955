/*
 * Plays one sound at a time with the platform MediaPlayer behind IVTPlayer. init() must run first:
 * it takes the AssetManager, starts a single-thread release executor, and starts a HandlerThread
 * whose handler runs stop, pause and resume tasks in posting order. playAudio posts a stop of the
 * current player. It then builds a new MediaPlayer on the calling thread, sets its source,
 * prepares it synchronously and starts it, holding the object lock throughout. The mState enum
 * follows the player through its states, and MediaPlayer callbacks are forwarded to the
 * IPlayerListener. release() posts a final stop and the executor shutdown, then quits the handler
 * thread.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基础音频播放类
 */
@Deprecated
public class VTMediaPlayer implements IVTPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = VTMediaPlayer.class.getSimpleName();
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    /**
     * Runs MediaPlayer.release() calls one at a time, off the handler thread and the calling
     * thread.
     */
    private ExecutorService mReleaseExecutor;
    private AssetManager mAssertMgr;
    private Handler mAudioHandler;
    /**
     * Its own thread for posted control tasks, so they don't run on the caller's thread.
     */
    private HandlerThread mHandlerThread;

    private PlayerState mState;

    public static final int ERROR_URL_INVALID = -1;
    public static final int ERROR_INITIALIZE = -2;
    public static final int ERROR_RELEASE = -3;
    public static final int ERROR_CHECK_PLAYING = -4;
    public static final int ERROR_AUDIOS_EMPTY = -5;
    public static final int ERROR_MEDIA_ONERROR = -6;

    private enum PlayerState {
        IDLE,   //media play idle state
        INITIALIZED,   //mediaplayer initialized, setDataSource
        PREPARING,   //mediaplayer preparing
        PREPARED,   //mediaplayer prepare finished, then can call start method
        PLAYING,    //in playing
        PAUSED,     //paused
        STOPPED,    //stopped
        COMPLETED,  //playing complete auto to go here
        RELEASED,   //mediaplayer released
        ERROR       //mediaplayer reported an error
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        mAssertMgr  = context.getAssets();
        mReleaseExecutor = Executors.newSingleThreadExecutor();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mAudioHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public synchronized void playAudio(@NonNull AudioItem item) {
        String url = item.getUrl();
        // Returns before stopAudio, so an empty or null url leaves the current sound playing.
        if (TextUtils.isEmpty(url)) {
            if (mListener != null) {
                mListener.onError(url, ERROR_URL_INVALID, "url is invalid");
            }
            return;
        }
        // Only posts the stop of the current player to the handler thread and returns before it
        // runs.
        stopAudio();
        LogUtils.d(TAG, "stop finish");

        play(item);
    }

    /**
     * 开启播放流程
     * @param item，音频播放目标
     */
    private void play(AudioItem item) {
        //重新初始化
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mUrl = item.getUrl();

        LogUtils.d(TAG, "init finish");

        mMediaPlayer.reset();
        mState = PlayerState.IDLE;
        try {
            // Only assets go through the AssetManager; file paths and network urls both go to
            // setDataSource(String).
            if (item.getSrcType() == AudioItem.SRC_TYPE_ASSETS) {
                if (mAssertMgr == null) {
                    // After release() has cleared mAssertMgr, asset items end here and no error
                    // reaches the listener.
                    return;
                }
                AssetFileDescriptor fileDescriptor = mAssertMgr.openFd(item.getUrl());
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                fileDescriptor.close();
            } else {
                mMediaPlayer.setDataSource(item.getUrl());
            }
            LogUtils.d(TAG, "setDataSource finish");
            mState = PlayerState.INITIALIZED;

            mMediaPlayer.setLooping(item.isLoop());
        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError(item.getUrl(), ERROR_INITIALIZE, "initialize occur exception");
            }
            return;
        }

        mState = PlayerState.PREPARING;
        try {
            // Blocks until ready while playAudio holds the lock, so isPlaying, stopAudio,
            // pauseAudio and resumeAudio called from other threads wait until the start.
            mMediaPlayer.prepare();
            mState = PlayerState.PREPARED;
            mMediaPlayer.start();
            LogUtils.d(TAG, "prepare and start finish");
            mState = PlayerState.PLAYING;
        } catch (IOException e) {
            e.printStackTrace();
            mState = PlayerState.ERROR;
            if (mListener != null) {
                mListener.onError(item.getUrl(), ERROR_RELEASE, "prepare occur exception");
            }
        }
    }


    @Override
    public synchronized boolean isPlaying() {
        return mState == PlayerState.PLAYING;
    }

    @Override
    public void setListener(IPlayerListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public synchronized void stopAudio() {
        // Drops all tasks posted earlier and not yet run, such as a pending pause or resume, so
        // they can't act on the player that comes next.
        mAudioHandler.removeCallbacksAndMessages(null);
        // The player is taken now, so a play() that replaces mMediaPlayer before the task runs
        // keeps its new player, and the old one is still stopped and released.
        final MediaPlayer player = mMediaPlayer;
        mAudioHandler.post(() -> {
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                    }
                } catch (IllegalStateException e) {
                }
                // Inside the lambda, this is the VTMediaPlayer, so the block shares the lock of
                // the synchronized methods.
                synchronized (this) {
                    if (player != mMediaPlayer) {
                        // The old player is released here directly, leaving mState unchanged,
                        // since it now tracks the new player.
                        player.release();
                        return;
                    }
                    mState = PlayerState.STOPPED;
                    releaseMediaPlayer(player);
                }
            }
        });
    }

    @Override
    public synchronized void pauseAudio() {
        mAudioHandler.post(() -> {
            // Checked when the task runs on the handler thread, not when it is posted.
            if (mMediaPlayer != null && isPlaying()) {
                mMediaPlayer.pause();
                mState = PlayerState.PAUSED;
            }
        });
    }

    @Override
    public synchronized void resumeAudio() {
        mAudioHandler.post(() -> {
            if (mState == PlayerState.PAUSED && mMediaPlayer != null) {
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    mState = PlayerState.PLAYING;
                }
            }
        });
    }

    @Override
    public void release() {
        // Later asset items then stop early in play().
        mAssertMgr = null;

        // The posted stop still runs, and queues the player's release before the pool shuts down.
        stopAudio();
        // Posted after the stop task, so the stop queues its release first; shutdown() still runs
        // queued tasks but refuses new ones.
        mAudioHandler.post(mReleaseExecutor::shutdown);
        mAudioHandler = null;

        // quitSafely() lets the messages already due, the stop and the shutdown, run before the
        // thread ends.
        mHandlerThread.quitSafely();
        mHandlerThread = null;
    }

    private IPlayerListener mListener;
    private String mUrl;

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onPrepared(mUrl);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = PlayerState.COMPLETED;
        // The duration is read before the player is handed off for release.
        int totalTime = mp.getDuration();
        releaseMediaPlayer(mp);

        if (mListener != null) {
            mListener.onComplete(mUrl, totalTime);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false below makes MediaPlayer also call onCompletion, so the listener then
        // gets onComplete after this onError.
        mState = PlayerState.ERROR;
        if (mListener != null) {
            mListener.onError(mUrl, what, String.valueOf(extra));
        }
        return false;
    }


    private synchronized void releaseMediaPlayer(final MediaPlayer player) {
        LogUtils.d(TAG, "mState=" + mState + ", check=" + (player == null));
        if (mState == PlayerState.RELEASED) {
            return;
        }

        final MediaPlayer[] players = new MediaPlayer[]{player}; //用一个数组包住MediaPlayer让Runnable变量不可变引用
        // The release runs on the executor thread; a failure there is reported with the mUrl
        // current at that moment.
        mReleaseExecutor.execute(() -> {
            if (players[0] != null) {
                try {
                    players[0].release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onError(mUrl, ERROR_RELEASE, "release occur exception");
                    }
                } finally {
                    players[0] = null;
                }
            }
        });
        // Set once queued; a later call sees RELEASED even if the executor has not run the release
        // yet.
        mState = PlayerState.RELEASED;
    }
}
