// Stand-in for ML Kit's Pose: the landmarks found in one image (none when no body was found).
package com.google.mlkit.vision.pose;

import java.util.List;

public final class Pose {
    private final List<PoseLandmark> landmarks;

    public Pose(List<PoseLandmark> landmarks) { this.landmarks = landmarks; }

    public List<PoseLandmark> getAllPoseLandmarks() { return landmarks; }
}
