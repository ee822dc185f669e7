// Stand-in for ML Kit's PoseDetectorOptions: the detector mode.
package com.google.mlkit.vision.pose.defaults;

public final class PoseDetectorOptions {
    /**
     * Only STREAM_MODE is defined here; ML Kit also has SINGLE_IMAGE_MODE.
     */
    public static final int STREAM_MODE = 1;

    public final int detectorMode;

    private PoseDetectorOptions(int detectorMode) { this.detectorMode = detectorMode; }

    public static final class Builder {
        private int detectorMode = STREAM_MODE;

        public Builder setDetectorMode(int mode) { detectorMode = mode; return this; }

        public PoseDetectorOptions build() { return new PoseDetectorOptions(detectorMode); }
    }
}
