/*
 * On a playback error, removes the player from the activity's mediaPlayers and releases it.
 */
package app.device;

import android.media.MediaPlayer;

import local.nintendo.jd_native_controller.MainActivity;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;

    public PlaybackErrorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.activity.mediaPlayers.remove(mediaPlayer);
        mediaPlayer.release();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
