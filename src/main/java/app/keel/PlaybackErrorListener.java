/*
 * Removes a failed MediaPlayer from the activity's mediaPlayers list and releases it.
 */
package app.keel;

import android.media.MediaPlayer;

import local.nintendo.jd_native_controller.MainActivity;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    public final MainActivity activity;

    public PlaybackErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.mediaPlayers.remove(mp);
        mp.release();
        // Returning true marks the error as handled, so the completion listener is not called.
        return true;
    }
}
