// Stand-in for CameraX's ProcessCameraProvider and the phone's camera (neither can be had here).
// The camera is a folder of image files that the host names (framesFolder; none means no camera):
// while an analysis is bound, the camera takes one frame every 33 ms of the device clock, cycling
// through the folder's images in name order, and hands it to the analysis.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Arrays;

import app.camera.FrameProxy;

public final class ProcessCameraProvider {
    /** The folder of image files the camera sees, set by the host; null when the phone has no camera. */
    public static volatile File framesFolder;
    /** Degrees the frames must be turned to stand upright, as the camera's sensor reports it. */
    public static volatile int sensorRotation;

    private static final long FRAME_INTERVAL_MS = 33;
    private static ProcessCameraProvider instance;

    private final Handler clock = new Handler(Looper.getMainLooper());
    private ImageAnalysis bound;
    private File[] frames = new File[0];
    private int next;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            ImageAnalysis analysis = bound;
            if (analysis == null || frames.length == 0) return;
            File file = frames[next++ % frames.length];
            try {
                analysis.deliver(FrameProxy.fromFile(file, sensorRotation, SystemClock.elapsedRealtimeNanos()));
            } catch (Exception e) {
                android.util.Log.w("Camera", "frame " + file + ": " + e);
            }
            clock.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) instance = new ProcessCameraProvider();
        return Futures.immediateFuture(instance);
    }

    public boolean hasCamera(CameraSelector selector) {
        File folder = framesFolder;
        return folder != null && folder.isDirectory();
    }

    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, ImageAnalysis analysis) {
        if (!hasCamera(selector)) throw new IllegalArgumentException("No available camera can be found");
        unbindAll();
        File[] files = framesFolder.listFiles(File::isFile);
        frames = files == null ? new File[0] : files;
        Arrays.sort(frames);
        next = 0;
        bound = analysis;
        clock.post(capture);
    }

    public void unbindAll() {
        bound = null;
        clock.removeCallbacks(capture);
    }
}
