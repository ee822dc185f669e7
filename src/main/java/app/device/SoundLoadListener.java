package app.device;

import android.media.SoundPool;

import local.nintendo.jd_native_controller.MainActivity;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final MainActivity activity;

    public SoundLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int i, int i2) {
        // Status 0 means the sample loaded; only then is its sample id added to loadedSoundIds.
        if (i2 == 0) {
            this.activity.loadedSoundIds.add(i);
        } else {
            int i3 = MainActivity.ZERO;
        }
    }
}
