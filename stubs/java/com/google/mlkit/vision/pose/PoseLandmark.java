// Stand-in for ML Kit's PoseLandmark: one of the 33 body points (type 0 nose .. 32 right foot
// index), where it is and how likely it is to be in the frame.
package com.google.mlkit.vision.pose;

import com.google.mlkit.vision.common.PointF3D;

public final class PoseLandmark {
    private final int landmarkType;
    private final PointF3D position;
    private final float inFrameLikelihood;

    public PoseLandmark(int landmarkType, PointF3D position, float inFrameLikelihood) {
        this.landmarkType = landmarkType;
        this.position = position;
        this.inFrameLikelihood = inFrameLikelihood;
    }

    public int getLandmarkType() { return landmarkType; }

    public PointF3D getPosition3D() { return position; }

    public float getInFrameLikelihood() { return inFrameLikelihood; }
}
