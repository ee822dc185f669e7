package app.device;

import android.media.SoundPool;

import local.nintendo.jd_native_controller.MainActivity;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final MainActivity activity;

    public SoundLoadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the sample loaded; only then is its sample id added to loadedSoundIds.
        if (status == 0) {
            this.activity.loadedSoundIds.add(sampleId);
        }
    }
}
