/*
 * Runs once the CameraX provider future is ready, on whatever executor the caller chooses. If the
 * session's generation is still the one captured here, it picks the front or back default camera
 * and builds a 4:3 analysis stream near 480x640. It binds that stream to the session's activity
 * lifecycle, and each frame goes on a private single-thread executor to session.analyzeFrame with
 * a stream-mode pose detector. The executor, detector, provider and running flag are all written
 * into the shared PoseTracker.
 */
package app.keel

import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.pose.PoseDetection
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions
import java.util.concurrent.Executors

/**
 * Starts the camera with an ML Kit pose detector on its frames once the CameraX
 * provider is ready, and reports the outcome through [callback]: null on
 * success, "no_camera" or an "error:" message otherwise.
 */
internal class CameraPoseStarter(
    private val generation: Int,
    private val session: PoseTracker,
    private val callback: (String?) -> Unit,
    private val cameraFuture: ListenableFuture<ProcessCameraProvider>,
    private val useFrontCamera: Boolean,
) : Runnable {
    override fun run() {
        // A mismatch means the session's generation has changed since this starter was built, so
        // it reports cancellation without touching the camera.
        if (generation != session.generation) {
            callback.invoke("error:cancelled")
            return
        }
        try {
            // get() blocks until the future completes, and any exception it throws is reported by
            // the catch below.
            val provider = cameraFuture.get()
            val selector = if (useFrontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
            if (!provider.hasCamera(selector)) {
                callback.invoke("no_camera")
                return
            }

            // Asks for 4:3 at 480x640. If that size is unavailable, it falls back to the closest
            // higher size, then the closest lower one.
            val resolutionSelector = ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
                .setResolutionStrategy(
                    ResolutionStrategy(Size(480, 640), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                )
                .build()
            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so frames
            // never queue up behind a slow detection.
            val analysis = ImageAnalysis.Builder()
                .setResolutionSelector(resolutionSelector)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .build()

            val executor = Executors.newSingleThreadExecutor()
            // The executor is stored before binding, so the session already holds it if a later
            // step throws and reset runs.
            session.executor = executor

            val options = PoseDetectorOptions.Builder()
                .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
                .build()
            val detector = PoseDetection.getClient(options)
            session.detector = detector

            analysis.setAnalyzer(executor) { image -> session.analyzeFrame(image, detector) }
            provider.unbindAll()
            // The cast throws if the activity is not a LifecycleOwner, and that is reported as an
            // error below.
            provider.bindToLifecycle(session.activity as LifecycleOwner, selector, analysis)
            session.cameraProvider = provider
            // This is set only after binding has succeeded.
            session.running = true
            callback.invoke(null)
        } catch (e: Exception) {
            session.reset()
            // When the message is null, the class name is used instead, for example
            // "error:ClassCastException".
            callback.invoke("error:${e.message ?: e.javaClass.simpleName}")
        }
    }
}
