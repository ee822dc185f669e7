// Stand-in for CameraX's ImageAnalysis: the use case that hands camera frames to an analyzer on the
// analyzer's executor.
package androidx.camera.core;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.util.concurrent.Executor;

import app.camera.FrameProxy;

public final class ImageAnalysis {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;

    public final ResolutionSelector resolutionSelector;
    public final int backpressureStrategy;
    public final int outputImageFormat;
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(Builder builder) {
        resolutionSelector = builder.resolutionSelector;
        backpressureStrategy = builder.backpressureStrategy;
        outputImageFormat = builder.outputImageFormat;
    }

    public interface Analyzer {
        void analyze(FrameProxy image);
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** The camera's side: runs the analyzer on its executor, or closes the frame when there is none. */
    public synchronized void deliver(FrameProxy frame) {
        Analyzer target = analyzer;
        if (target == null) { frame.close(); return; }
        try {
            executor.execute(() -> target.analyze(frame));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            frame.close();
        }
    }

    public static final class Builder {
        ResolutionSelector resolutionSelector;
        int backpressureStrategy;
        int outputImageFormat;

        public Builder setResolutionSelector(ResolutionSelector selector) { resolutionSelector = selector; return this; }

        /**
         * Only stored: deliver queues every frame, unlike CameraX, which under keep-only-latest
         * drops frames while the analyzer is busy.
         */
        public Builder setBackpressureStrategy(int strategy) { backpressureStrategy = strategy; return this; }

        /**
         * Left unset this stays 0 here, unlike CameraX, whose builder defaults to YUV_420_888.
         */
        public Builder setOutputImageFormat(int format) { outputImageFormat = format; return this; }

        public ImageAnalysis build() { return new ImageAnalysis(this); }
    }
}
