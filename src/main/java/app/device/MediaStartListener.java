/*
 * Starts each media player as soon as it has finished preparing.
 */
package app.device;

import android.media.MediaPlayer;

public final class MediaStartListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
