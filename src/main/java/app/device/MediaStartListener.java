package app.device;

import android.media.MediaPlayer;

import local.nintendo.jd_native_controller.MainActivity;

public final class MediaStartListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int i = MainActivity.ZERO;
        // Playback starts as soon as preparation completes.
        mediaPlayer.start();
    }
}
