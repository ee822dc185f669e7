// Stand-in for ML Kit's pose detector (no model can be had here). It finds the body as the dark
// pixels of the image's luma plane (below 80 of 255), lays a standing-body template of the 33
// landmarks over their bounding box, turns the points upright by the image's rotation, and gives
// each landmark's in-frame likelihood as the share of dark pixels around it. No dark pixel: a pose
// with no landmarks. The task completes when detection ends.
package com.google.mlkit.vision.pose;

import android.media.Image;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tasks.PendingResult;
import tasks.PendingResultImpl;

public final class PoseDetector implements java.io.Closeable {
    static final int DARK = 80;
    /** Template x, y of each landmark type within the body's box, 0..1, the person facing the camera. */
    static final float[][] TEMPLATE = {
        {0.50f, 0.08f}, {0.52f, 0.06f}, {0.54f, 0.06f}, {0.56f, 0.06f}, {0.48f, 0.06f}, {0.46f, 0.06f},
        {0.44f, 0.06f}, {0.60f, 0.07f}, {0.40f, 0.07f}, {0.53f, 0.11f}, {0.47f, 0.11f}, {0.68f, 0.22f},
        {0.32f, 0.22f}, {0.78f, 0.38f}, {0.22f, 0.38f}, {0.85f, 0.52f}, {0.15f, 0.52f}, {0.87f, 0.56f},
        {0.13f, 0.56f}, {0.86f, 0.57f}, {0.14f, 0.57f}, {0.84f, 0.55f}, {0.16f, 0.55f}, {0.60f, 0.55f},
        {0.40f, 0.55f}, {0.62f, 0.76f}, {0.38f, 0.76f}, {0.63f, 0.95f}, {0.37f, 0.95f}, {0.61f, 0.97f},
        {0.39f, 0.97f}, {0.68f, 1.00f}, {0.32f, 1.00f},
    };

    public final PoseDetectorOptions options;
    private volatile boolean closed;

    PoseDetector(PoseDetectorOptions options) { this.options = options; }

    public PendingResult process(InputImage image) {
        if (closed) throw new IllegalStateException("This detector is already closed!");
        PendingResultImpl task = new PendingResultImpl();
        task.setResult(detect(image));
        return task;
    }

    @Override
    public void close() { closed = true; }

    static Pose detect(InputImage input) {
        Image image = input.mediaImage;
        int w = image.getWidth(), h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int stride = plane.getRowStride(), step = plane.getPixelStride();
        boolean[] dark = new boolean[w * h];
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((buffer.get(y * stride + x * step) & 255) >= DARK) continue;
                dark[y * w + x] = true;
                minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                minY = Math.min(minY, y); maxY = Math.max(maxY, y);
            }
        }
        if (maxX < 0) return new Pose(Collections.emptyList());
        List<PoseLandmark> landmarks = new ArrayList<>(TEMPLATE.length);
        for (int type = 0; type < TEMPLATE.length; type++) {
            float x = minX + TEMPLATE[type][0] * (maxX - minX);
            float y = minY + TEMPLATE[type][1] * (maxY - minY);
            float likelihood = darkShare(dark, w, h, Math.round(x), Math.round(y));
            float[] upright = upright(x, y, w, h, input.rotationDegrees);
            landmarks.add(new PoseLandmark(type, PointF3D.from(upright[0], upright[1], 0f), likelihood));
        }
        return new Pose(landmarks);
    }

    /** Share of dark pixels in the 5x5 square around (cx, cy), inside the image. */
    static float darkShare(boolean[] dark, int w, int h, int cx, int cy) {
        int seen = 0, hits = 0;
        for (int y = cy - 2; y <= cy + 2; y++) {
            for (int x = cx - 2; x <= cx + 2; x++) {
                if (x < 0 || y < 0 || x >= w || y >= h) continue;
                seen++;
                if (dark[y * w + x]) hits++;
            }
        }
        return seen == 0 ? 0f : hits / (float) seen;
    }

    /** A point of the sensor's image in the upright image, turned clockwise by rotation degrees. */
    static float[] upright(float x, float y, int w, int h, int rotation) {
        switch (rotation) {
            case 90: return new float[]{h - 1 - y, x};
            case 180: return new float[]{w - 1 - x, h - 1 - y};
            case 270: return new float[]{y, w - 1 - x};
            default: return new float[]{x, y};
        }
    }
}
