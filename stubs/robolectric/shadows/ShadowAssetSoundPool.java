// Test-scope Robolectric shadow standing in for the phone's SoundPool decoder: Robolectric's own
// shadow loads only paths and resources, so this one also takes file-descriptor loads (assets),
// finishes them when the Dart stand-in lets the device run, and keeps every playback for "show".
package shadows;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
    @RealObject private SoundPool pool;
    private SoundPool.OnLoadCompleteListener loadListener;
    private final List<Integer> loading = new ArrayList<>();
    private final List<Integer> played = new ArrayList<>();
    private int lastSampleId;

    @Implementation
    protected int _load(FileDescriptor fd, long offset, long length, int priority) {
        synchronized (loading) {
            int sampleId = ++lastSampleId;
            loading.add(sampleId);
            return sampleId;
        }
    }

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        loadListener = listener;
        super.setOnLoadCompleteListener(listener);
    }

    @Override
    @Implementation
    protected int _play(int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
        synchronized (played) { played.add(soundId); }
        return super._play(soundId, leftVolume, rightVolume, priority, loop, rate, playerIId);
    }

    /** The decoder finishes every load asked for so far; the listener hears each one loaded. */
    public void finishLoads() {
        List<Integer> done;
        synchronized (loading) {
            done = new ArrayList<>(loading);
            loading.clear();
        }
        for (int sampleId : done) if (loadListener != null) loadListener.onLoadComplete(pool, sampleId, 0);
    }

    /** Sample ids played since the last call. */
    public List<Integer> takePlayed() {
        synchronized (played) {
            List<Integer> taken = new ArrayList<>(played);
            played.clear();
            return taken;
        }
    }
}
