package app.keel;

import android.media.SoundPool;

import local.nintendo.jd_native_controller.MainActivity;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    public final MainActivity activity;

    public SoundLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the sample loaded. Failed samples are never added to loadedSoundIds.
        if (status == 0) {
            activity.loadedSoundIds.add(sampleId);
        }
    }

}
