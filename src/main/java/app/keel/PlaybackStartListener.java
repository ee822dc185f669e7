/*
 * Starts a MediaPlayer once its preparation finishes.
 */
package app.keel;

import android.media.MediaPlayer;

public final class PlaybackStartListener implements MediaPlayer.OnPreparedListener {

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

}
