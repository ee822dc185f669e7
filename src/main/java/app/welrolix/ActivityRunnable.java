package app.welrolix;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import local.nintendo.jd_native_controller.MainActivity;

/**
 * UI-thread and loader jobs chosen by kind: 20 loads the bundled sounds into the pool, 22 sends a
 * motion batch, 26 a Joy-Con message and 28 a console disconnect with arg as its reason.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object arg;

    public ActivityRunnable(int kind, Activity activity, Object arg) {
        this.kind = kind;
        this.activity = (MainActivity) activity;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 20 -> {
                SoundPool pool = (SoundPool) arg;
                for (String folder : new String[]{"flutter_assets/assets/audio", "flutter_assets/assets/reference"}) {
                    try {
                        String[] names = activity.getAssets().list(folder);
                        if (names == null) continue;
                        for (String name : names) {
                            if (!name.endsWith(".wav")) continue;
                            // The sample id is kept under the file name, and the folder it came from.
                            try (AssetFileDescriptor fd = activity.getAssets().openFd(folder + "/" + name)) {
                                activity.soundIds.put(name, pool.load(fd, 1));
                            }
                            activity.soundFolders.put(name, folder);
                        }
                    } catch (Exception e) {
                        Log.w("JDSound", "no se pudo cargar " + folder + ": " + e);
                    }
                }
            }
            case 22 -> send(activity.motionSink, arg);
            case 26 -> send(activity.joySink, arg);
            default -> {
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("type", "disconnect");
                message.put("reason", arg);
                send(activity.consoleSink, message);
            }
        }
    }

    // A stream without a listener drops the message.
    private static void send(EventChannel.EventSink sink, Object message) {
        if (sink != null) sink.success(message);
    }
}
