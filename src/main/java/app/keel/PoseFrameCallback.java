/*
 * Turns one ML Kit pose result into a map and hands it to the tracker's listener. The map is
 * stamped with the frame's timestamp and size, the tracker's mirror flag and the time since
 * startNs. One instance is built per frame, so its fields hold that frame's values.
 */
package app.keel;

import kotlin.collections.MapsKt;

import android.os.SystemClock;

import kotlin.Pair;
import kotlin.Unit;

import com.google.mlkit.vision.common.PointF3D;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseLandmark;

import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Map;

public final class PoseFrameCallback implements Function1 {
    public final long timestampNs;
    public final int width;
    public final int height;
    public final PoseTracker tracker;
    public final long startNs;

    public PoseFrameCallback(long timestampNs, int width, int height, PoseTracker tracker, long startNs) {
        this.timestampNs = timestampNs;
        this.width = width;
        this.height = height;
        this.tracker = tracker;
        this.startNs = startNs;
    }

    @Override
    public final Object invoke(Object o1) {
        Pose pose = (Pose) o1;
        List landmarks = pose.getAllPoseLandmarks();
        // 33 puntos de referencia, cada uno como x, y, z y probabilidad de estar en el encuadre.
        double[] flat;
        // With fewer than 33 landmarks, lm is an empty array rather than 132 zeros.
        if (landmarks.size() < 33) {
            flat = new double[]{};
        } else {
            flat = new double[33 * 4];
            for (Object item : landmarks) {
                PoseLandmark landmark = (PoseLandmark) item;
                // The landmark type picks the slot, so the order of the list does not matter; type
                // 11 fills indices 44 to 47.
                int index = landmark.getLandmarkType();
                if (index >= 0 && index < 33) {
                    PointF3D position = landmark.getPosition3D();
                    flat[index * 4] = position.getX();
                    flat[index * 4 + 1] = position.getY();
                    flat[index * 4 + 2] = position.getZ();
                    flat[(index * 4) + 3] = landmark.getInFrameLikelihood();
                }
            }
        }
        // ms is the elapsed time in milliseconds as a double; 12,500,000 ns gives 12.5.
        Pair[] pairsData = new Pair[]{new Pair("t", timestampNs), new Pair("w", width), new Pair("h", height), new Pair("mirror", tracker.mirrored), new Pair("ms", (SystemClock.elapsedRealtimeNanos() - startNs) / 1000000.0), new Pair("lm", flat)};
        Map data = MapsKt.mapOf(pairsData);
        // The map is still built, but results that arrive after reset has cleared running are not
        // delivered.
        if (tracker.running) tracker.listener.invoke(data);
        return Unit.INSTANCE;
    }
}
