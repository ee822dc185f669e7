/*
 * Holds the camera provider, pose detector and executor for pose tracking, plus volatile flags
 * that are read across threads, and hands each frame to CameraTask together with a detector.
 * reset() releases all three, clears running and busy, and raises generation. PoseFrameCallback
 * checks running before calling listener, so no results are delivered after a reset.
 */
package app.keel;

import android.os.Handler;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;
import app.camera.CameraTask;
import app.camera.FrameProxy;

import com.google.mlkit.vision.pose.PoseDetector;

import io.flutter.embedding.android.FlutterActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import local.nintendo.jd_native_controller.MainActivity;

public final class PoseTracker {
    public volatile boolean running = false;
    public volatile int generation = 0;
    public volatile boolean mirrored = true;
    /**
     * 33,000,000 ns is 33 ms.
     */
    public volatile long minIntervalNs = 33_000_000L;
    public volatile long lastFrameNs = 0L;

    public final MainActivityCallback listener;
    public final AtomicBoolean busy = new AtomicBoolean(false);

    public ProcessCameraProvider cameraProvider;
    public PoseDetector detector;
    public ExecutorService executor;

    public PoseTracker(MainActivity activity, MainActivityCallback listener) {
        this.activity = activity;
        this.listener = listener;
        new Handler(Looper.getMainLooper());
    }

    public final FlutterActivity activity;

    /**
     Libera la cámara, el detector y el ejecutor, y avanza la generación.
     */
    public final void reset() {
        generation = generation + 1;
        running = false;
        // Each release is wrapped on its own, so a failing unbindAll or close does not stop the
        // later steps.
        try { ProcessCameraProvider provider = cameraProvider; if (provider != null) { provider.unbindAll(); } } catch (Exception unused) {}
        cameraProvider = null;
        try { PoseDetector poseDetector = detector; if (poseDetector != null) { poseDetector.close(); } } catch (Exception unused) {}
        detector = null;
        ExecutorService executorService = executor; if (executorService != null) { executorService.shutdown(); }
        executor = null;
        // busy is cleared only after camera, detector and executor have been released.
        busy.set(false);
    }

    /** Hands one camera frame to pose detection (CameraTask.processFrame). */
    public final void analyzeFrame(FrameProxy frame, PoseDetector detector) {
        new CameraTask(9, this, detector).processFrame(frame);
    }
}
