/*
 * Plays audio through one shared static MediaPlayer, either from a URL or path or from an app
 * asset. Each play call resets that player first, so starting a new sound cuts off the current
 * one, and stop halts whatever is playing.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.util.toast.ToastUtils;

public class AudioPlayer {
    private static MediaPlayer player;

    /**
     * Before any play call the player is null; the exception this causes is caught, so stop does
     * nothing then.
     */
    public static void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void play(String audioUrl, MediaPlayer.OnCompletionListener listener) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            player.reset();
            // A null audioUrl throws here; the catch below still calls the listener, so callers
            // waiting for completion carry on.
            player.setDataSource(audioUrl.trim());
            player.prepare();
            player.start();
            player.setOnCompletionListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
            // As MediaPlayer does for an error with no error listener: the caller's flow goes on.
            if (listener != null) {
                listener.onCompletion(player);
            }
        }
    }

    public static void playAsset(Context context, String filePath, MediaPlayer.OnCompletionListener listener) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            AssetFileDescriptor afd = context.getAssets().openFd(filePath);
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player keeps its own copy of the descriptor, so afd is closed once it is set.
            afd.close();
            player.prepare();
            player.start();
            player.setOnCompletionListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike play, a failure here shows the error message and never calls the listener.
            ToastUtils.showToastWindow(context, e.getMessage());
        }
    }
}
