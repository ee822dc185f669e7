package app.keel;

import android.media.MediaPlayer;

import local.nintendo.jd_native_controller.MainActivity;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final MainActivity activity;

    public PlaybackCompletionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removed from mediaPlayers before release, so the list never keeps a released player.
        activity.mediaPlayers.remove(mp);
        mp.release();
    }
}
