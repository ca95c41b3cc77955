/*
 * Plays one sound at a time with the platform MediaPlayer, for subclasses. play() hands the
 * current player off for release, builds a new one, and points it at an asset (through the
 * AssetManager from init) or at a path or url. It then prepares and starts the player on the
 * calling thread. Progress is kept in mState using the int state constants, and each failure is
 * both returned as a negative code and sent to the IPlayerListener. Releases run later on a
 * single-thread executor, while mState turns RELEASED as soon as one is queued, and a player that
 * finishes on its own is released from the completion callback.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基础音频播放类
 */
@Deprecated
public class BasePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = BasePlayer.class.getSimpleName();

    private MediaPlayer mMediaPlayer;
    /**
     * One worker thread, so queued releases run one at a time in the order they were queued.
     */
    private ExecutorService mReleaseExecutor;
    private AssetManager mAssertMgr = null;

    public static final int IDLE = 0;
    public static final int INITIALIZED = 1;
    public static final int PREPARING = 2;
    public static final int PREPARED = 3;
    public static final int PLAYING = 4;
    public static final int PAUSED = 5;
    public static final int STOPPED = 6;
    public static final int COMPLETED = 7;
    public static final int RELEASED = 8;
    public static final int ERROR = 9;
    /**
     * The negative values are return codes of play() and codes passed to IPlayerListener.onError,
     * not states.
     */
    public static final int ERROR_URL_INVALID = -1;
    public static final int ERROR_INITIALIZE = -2;
    public static final int ERROR_RELEASE = -3;
    public static final int ERROR_CHECK_PLAYING = -4;
    public static final int ERROR_AUDIOS_EMPTY = -5;
    public static final int ERROR_MEDIA_ONERROR = -6;

    protected static final int PER_SECOND = 1000;

    protected IPlayerListener mListener;
    protected String mUrl;
    protected int mState;

    protected BasePlayer() {
        mReleaseExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Gives the player the assets that play() opens for a local url.
     */
    protected void init(Context context) {
        mAssertMgr = context.getAssets();
    }

    public int getState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == PLAYING;
    }

    /**
     * 开启播放流程
     * @param url 路径：为assets下路径或者文件路径
     * @param isLoop 是否循环播放
     */
    protected int play(String url, boolean isLoop, boolean isLocal) {
        LogUtils.d(TAG, "url=" + url + ", isLocal=" + isLocal);
        // Returns before stop(), so an empty or null url leaves the current sound playing.
        if (TextUtils.isEmpty(url)) {
            if (mListener != null) {
                mListener.onError(url, ERROR_URL_INVALID, "url is invalid");
            }
            return ERROR_URL_INVALID;
        }
        // Queues the old player's release before a new player replaces it. The release itself runs
        // later on mReleaseExecutor.
        stop();
        LogUtils.d(TAG, "stop finish");
        //重新初始化
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mUrl = url;

        LogUtils.d(TAG, "init finish");

        mMediaPlayer.reset();
        mState = IDLE;
        try {
            if (isLocal) {
                // Until init() has set the AssetManager, every local url returns ERROR_URL_INVALID.
                if (mAssertMgr == null) {
                    if (mListener != null) {
                        mListener.onError(url, ERROR_URL_INVALID, "url is invalid");
                    }
                    return ERROR_URL_INVALID;
                }
                AssetFileDescriptor fileDescriptor = mAssertMgr.openFd(url);
                // openFd works only on assets stored uncompressed; a compressed one throws an
                // IOException, which ends in ERROR_INITIALIZE below.
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                // MediaPlayer lets the caller close the descriptor once setDataSource returns.
                fileDescriptor.close();
            } else {
                mMediaPlayer.setDataSource(url);
            }
            LogUtils.d(TAG, "setDataSource finish");
            mState = INITIALIZED;

            mMediaPlayer.setLooping(isLoop);
        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError(url, ERROR_INITIALIZE, "initialize occur exception");
            }
            return ERROR_INITIALIZE;
        }

        mState = PREPARING;
        try {
            // prepare() blocks until the source is ready, so play() returns only after playback
            // has started.
            mMediaPlayer.prepare();
            mState = PREPARED;
            mMediaPlayer.start();
            LogUtils.d(TAG, "prepare and start finish");
            mState = PLAYING;
        } catch (IOException e) {
            e.printStackTrace();
            mState = ERROR;
            if (mListener != null) {
                mListener.onError(url, ERROR_RELEASE, "prepare occur exception");
            }
            return ERROR_RELEASE;
        }

        // 0 means the sound is playing.
        return 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = COMPLETED;
        // The finished player is released; completion is not passed on to mListener here.
        releaseMediaPlayer(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = ERROR;
        // Returning false makes MediaPlayer go on to call onCompletion, which releases the player.
        return false;
    }

    public void setListener(IPlayerListener mListener) {
        this.mListener = mListener;
    }

    protected void pause() {
        // Only the PLAYING state can pause; every other state ignores the call.
        if (mMediaPlayer != null && isPlaying()) {
            mMediaPlayer.pause();
            mState = PAUSED;
        }
    }

    protected void resume() {
        if (mState == PAUSED && mMediaPlayer != null) {
            // Checks the MediaPlayer itself too, so a player that is already running is not
            // started twice.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                mState = PLAYING;
            }
        }
    }

    protected void stop() {
        if (mMediaPlayer != null) {
            try {
                // isPlaying() throws IllegalStateException on a player in an invalid state, such
                // as one already released; the catch lets the release below still be queued.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
            }
            mState = STOPPED;
            releaseMediaPlayer(mMediaPlayer);
        }
    }

    private synchronized void releaseMediaPlayer(final MediaPlayer player) {
        LogUtils.d(TAG, "mState=" + mState + ", check=" + (player == null));
        if (mState == RELEASED) {
            return;
        }

        final MediaPlayer[] players = new MediaPlayer[]{player}; //用一个数组包住MediaPlayer让Runnable变量不可变引用
        // The lambda runs later on the executor thread, after this method has returned.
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
        // Set at queuing time, so RELEASED can be seen before release() has really run.
        mState = RELEASED;
    }
}
