/*
 * Packs several small callbacks into one class, where the int type picks the behaviour and owner
 * and payload are cast to whatever that branch expects. As a Dispatcher, execute starts work for a
 * Request and returns a label string: camera init, a stored surface request, renderer init, or a
 * queued handler. As a frame pipeline, processFrame throttles camera frames, runs pose detection
 * and creates a type-7 CameraTask. That task's onComplete clears the tracker's busy flag and
 * closes the frame. The shared busy flag keeps at most one frame in detection.
 */
package app.camera;

import android.content.Context;
import android.media.Image;
import android.os.SystemClock;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.PoseDetector;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;

import callbacks.Dispatch;
import androidx.core.content.ContextCompat;
import core.Consumer;
import core.Event;
import core.NoOpCallback;
import core.ResultCallback;
import futures.Dispatcher;
import futures.Request;
import jobs.TaskQueue;
import jobs.WorkerQueue;
import opengl.GlSurface;
import opengl.ImageFormat;
import app.keel.PoseFrameCallback;
import app.keel.PoseTracker;
import processing.GlRenderer;
import processing.RenderSettings;
import rendering.Renderer;
import tasks.CompleteListener;
import tasks.ExecutorListener;
import tasks.PendingResult;
import tasks.PendingResultImpl;

/**
 * Several small callbacks in one class; {@code type} selects the behaviour.
 */

public final class CameraTask implements

        Dispatcher,
        Consumer,
        CompleteListener,
        Pipeline {

    public final Object owner;
    public final Object payload;
    /**
     * Owner and payload must match the types the chosen branch casts them to, or a
     * ClassCastException follows.
     */
    public final int type;

    public CameraTask(
            int type,
            Object owner,
            Object payload) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Type 4: execute hands this GlRenderer and callback to a ResultCallback together with the
     * request.
     */
    public CameraTask(GlRenderer owner, InitCallback callback) {
        this(
                4,
                owner,
                callback);
        Map emptyMap = Collections.EMPTY_MAP;
    }

    /**
     * Type 6 runs the same steps as type 4, but with a Renderer owner.
     */
    public CameraTask(Renderer owner, InitCallback callback) {
        this(
                6,
                owner,
                callback);
        Map emptyMap = Collections.EMPTY_MAP;
    }

    @Override
    public Object execute(Request request) {
        switch (type) {
            case 0: {
                CameraInitializer initializer = (CameraInitializer) owner;
                Context context = (Context) payload;
                Executor executor = initializer.executor;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Init runs on the initializer's own executor and gets the elapsed-realtime stamp
                // taken just before scheduling.
                executor.execute(
                        new InitTask(
                                (CameraInitializer) owner,
                                context,
                                executor,
                                1,
                                request,
                                elapsedRealtime));
                return "CameraX initInternal";
            }

            case 2: {
                SurfaceProvider provider = (SurfaceProvider) owner;
                ((AtomicReference) payload).set(request);
                return "SurfaceRequest-surface-recreation(" + provider.hashCode() + ")";
            }

            case 4: {
                Map emptyMap = Collections.EMPTY_MAP;

                GlRenderer owner = (GlRenderer) this.owner;
                InitCallback callback = (InitCallback) payload;

                owner.submit(
                        new ResultCallback(
                                owner,
                                callback,
                                request),
                        new NoOpCallback());
                return "Init GlRenderer";
            }

            case 6: {
                Map emptyMap = java.util.Collections.EMPTY_MAP;

                Renderer owner = (Renderer) this.owner;
                InitCallback callback = (InitCallback) payload;

                owner.submit(
                        new ResultCallback(
                                owner,
                                callback,
                                request),
                        new NoOpCallback());
                return "Init GlRenderer";
            }

            default: {
                // Every type other than 0, 2, 4 and 6 lands here; payload is the String returned
                // as the label.
                TaskQueue queue = (WorkerQueue) owner;
                String s = (String) payload;
                queue.addHandler(
                        new Dispatch(
                                3,
                                request,
                                queue));
                return s;
            }
        }
    }

    @Override
    public void onComplete(PendingResult task) {
        // Frees the tracker for the next frame and releases the image.
        PoseTracker tracker = (PoseTracker) owner;
        ImageHandle imageHandle = (FrameProxy) payload;
        // Busy is cleared before the close so the next frame can pass the compareAndSet in
        // processFrame.
        Intrinsics.checkNotNullParameter(task, "it");
        tracker.busy.set(false);
        imageHandle.close();
    }

    /**
     * Runs pose detection on a camera frame; frames that arrive too early or
     * while an earlier frame is still being processed are closed right away.
     */
    @Override
    public void processFrame(FrameProxy frame) {
        PoseTracker tracker = (PoseTracker) owner;
        PoseDetector detector = (PoseDetector) payload;
        long now = SystemClock.elapsedRealtimeNanos();
        // With minIntervalNs = 33,000,000, a frame 20,000,000 ns after the last accepted one is
        // closed, and one 40,000,000 ns after is let through.
        if (!tracker.running || (now - tracker.lastFrameNs) < tracker.minIntervalNs) {
            frame.close();
            return;
        }
        // Only one frame wins the false-to-true switch; frames arriving while it is in detection
        // are closed.
        if (!tracker.busy.compareAndSet(false, true)) {
            frame.close();
            return;
        }

        // The stamp is set only after winning busy, so dropped frames do not push the next allowed
        // time forward.
        tracker.lastFrameNs = now;

        Image image = frame.imageSource.getImage();
        // Busy must be reset on this exit, or every later frame would fail the compareAndSet and
        // be dropped.
        if (image == null) {
            tracker.busy.set(false);
            frame.close();
            return;
        }

        int rotation = frame.imageInfo.getRotation();
        // A 640x480 frame at rotation 90 gives rotatedWidth 480 and rotatedHeight 640; at 0 or 180
        // it stays 640x480.
        boolean rotated = rotation == 90 || rotation == 270;
        int rotatedWidth = rotated ? frame.height : frame.width;
        int rotatedHeight = rotated ? frame.width : frame.height;

        long timestampNs =
                frame.imageInfo.getTimestamp();

        // a missing (non-positive) timestamp falls back to the current time
        if (timestampNs <= 0) timestampNs = now;

        Executor executor = ContextCompat.getMainExecutor(tracker.activity);
        Intrinsics.checkNotNullExpressionValue(executor, "getMainExecutor(...)");

        // ML Kit gets the unrotated image plus its rotation in degrees; the upright size computed
        // above goes only to the success callback.
        InputImage inputImage = InputImage.fromMediaImage(
                image,
                rotation
        );
        Intrinsics.checkNotNullExpressionValue(inputImage, "fromMediaImage(...)");

        // This is passed to the success callback as the start time of inference.
        long inferenceStart = SystemClock.elapsedRealtimeNanos();


        final PendingResult pendingResult;
        try {
            pendingResult = detector.process(inputImage);
        } catch (Exception ex) {
            tracker.busy.set(false);
            frame.close();
            return;
        }

        Intrinsics.checkNotNull(pendingResult);

        PoseFrameCallback successListener = new PoseFrameCallback(
                timestampNs,
                rotatedWidth,
                rotatedHeight,
                tracker,
                inferenceStart
        );

        PendingResultImpl impl = (PendingResultImpl) pendingResult;

        // Type 7 routes to onComplete, which releases busy and closes this frame once detection
        // finishes.
        CameraTask completeCallback = new CameraTask(
                7,
                tracker,
                frame);

        pendingResult.addOnSuccessListener(executor, new ScannerCallbacks(18, successListener));
        ExecutorListener executorListener = new ExecutorListener(executor, completeCallback);
        // The completion listener is added straight to the impl's list, and notifyListeners is
        // then called on it.
        impl.listeners.add(executorListener);
        impl.notifyListeners();
    }

    @Override
    public void dispatch(Event event) {
        // Type 1 forwards the EventSource owner to the Consumer payload, and any other type
        // forwards the ByteBufferSource owner; getClass throws NullPointerException first if owner
        // is null.
        switch (type) {
            case 1: {
                ((EventSource) owner).getClass();
                Consumer receiver = (Consumer) payload;
                receiver.dispatch(
                        (EventSource) owner);
                return;
            }

            default: {
                ((ByteBufferSource) owner).getClass();
                Consumer receiver = (Consumer) payload;
                receiver.dispatch(
                        (ByteBufferSource) owner);
            }
        }
    }

    public void applySettings(IndexedIteratorBase iteratorBase) {
        GlRenderer renderer = (GlRenderer) owner;

        SurfaceProvider provider = (SurfaceProvider) payload;
        renderer.getClass();

        ImageFormat format = ImageFormat.DEFAULT;
        // YUV is chosen only when the provider supports it and the iterator asks for it; otherwise
        // the format stays DEFAULT.
        if (provider.capabilities.isSupported() && iteratorBase.preferYuv) {
            format = ImageFormat.YUV;
        }

        RenderSettings settings = renderer.settings;
        GlSurface.checkState(
                settings.config,
                true
        );
        GlSurface.checkCurrent(settings.surface);
        // Reconfiguring happens only on a real format change, so repeated calls with the same
        // format cost no reconfigure.
        if (settings.format != format) {
            settings.format = format;
            settings.reconfigure(settings.options);
        }
    }
}
