/*
 * When playback ends, removes the player from the activity's mediaPlayers and releases it, so the
 * finished player is neither kept nor reused.
 */
package app.device;

import android.media.MediaPlayer;

import local.nintendo.jd_native_controller.MainActivity;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PlaybackCompletionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.activity.mediaPlayers.remove(mediaPlayer);
        mediaPlayer.release();
    }
}
