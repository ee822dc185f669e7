/*
 * Drives pose tracking through the jd/native channel with a test Host, reaching the PoseTracker
 * behind that channel's handler to read and set its fields directly. A call may reply at once or
 * be parked until a later event such as a permission answer, so call returns only a reply produced
 * during that call and null otherwise. Pose results are read back as jd/motion events. frame
 * builds synthetic luma frames with a dark box, and cameraWithOneFrame points the host camera at a
 * folder holding one PNG. The later tests skip the channel and hand frames straight to
 * CameraTask.processFrame, setting running, minIntervalNs, lastFrameNs and busy on the tracker by
 * hand.
 */
package app.keel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import androidx.camera.lifecycle.ProcessCameraProvider;

import app.camera.CameraTask;
import app.camera.FrameProxy;

import com.google.mlkit.vision.pose.PoseDetection;
import com.google.mlkit.vision.pose.PoseDetector;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;

import dart.Host;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import nativebridge.NativeChannelHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoseTest {
    private Host host;
    private PoseTracker tracker;

    /**
     * The tracker is the jd/native handler's secondary handler; listening to jd/motion up front
     * records every pose event.
     */
    @Before
    public void boot() {
        host = new Host(line -> {});
        tracker = (PoseTracker) ((NativeChannelHandler) ((DartExecutor) host.activity.getFlutterEngine().getDartExecutor()).handlers.get("jd/native")).getSecondary();
        host.listen("jd/motion");
    }

    /**
     * Resets the host camera to none after every test.
     */
    @After
    public void noCamera() {
        host.camera(null);
    }

    /** The reply that the call got at once (null when it is parked). */
    private Host.Message call(String method, Object args) {
        // Only messages added during this call are searched, so an earlier reply to the same
        // method is not taken for this one.
        int before = host.messages.size();
        host.call("jd/native", method, args);
        host.idle();
        for (Host.Message m : host.messages.subList(before, host.messages.size())) if (method.equals(m.method)) return m;
        return null;
    }

    private List<Map<?, ?>> frames() {
        return host.messages.stream().filter(m -> m.kind.equals("event")).map(m -> (Map<?, ?>) m.value).collect(Collectors.toList());
    }

    /** A white 40x60 frame with a dark box from (x0, y0) to (x1, y1). */
    static FrameProxy frame(int x0, int y0, int x1, int y1, int rotation) {
        // Luma is one byte per pixel, row by row, 40 wide and 60 tall; pixels inside the inclusive
        // box are 10 and the rest are 240.
        byte[] luma = new byte[40 * 60];
        for (int y = 0; y < 60; y++) for (int x = 0; x < 40; x++) luma[y * 40 + x] = (byte) (x >= x0 && x <= x1 && y >= y0 && y <= y1 ? 10 : 240);
        // The 5_000L timestamp comes back as the pose's t.
        return new FrameProxy(luma, 40, 60, rotation, 5_000L);
    }

    private void cameraWithOneFrame() throws Exception {
        // Writes a 40x60 PNG with a black box over x 10..20 and y 5..55; the box's middle column
        // is x 15, which the nose landmark is later checked against.
        File folder = Files.createTempDirectory("frames").toFile();
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++) for (int x = 0; x < 40; x++) picture.setRGB(x, y, x >= 10 && x <= 20 && y >= 5 && y <= 55 ? 0 : 0xFFFFFF);
        javax.imageio.ImageIO.write(picture, "png", new File(folder, "a.png"));
        host.camera(folder.getPath());
    }

    @Test
    public void posePermissionAsksOnceAndTheAnswerReplies() {
        // With no permission yet, the first ask requests one with code 7301 and parks, so no reply
        // comes at once.
        assertEquals(null, call("posePermission", null));
        assertEquals(7301, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        // A second ask while the first is pending replies false at once instead of requesting
        // again.
        assertEquals(false, call("posePermission", null).value);
        // Granting answers the parked call with true.
        host.answerPermission(true);
        assertEquals(true, host.last("result", "jd/native", "posePermission").value);
        // Once granted, later asks reply true immediately.
        assertEquals(true, call("posePermission", null).value);
    }

    @Test
    public void posePermissionDeniedRepliesFalseAndAsksAgain() {
        call("posePermission", null);
        // A denial replies false and clears the activity's permission callback, so the next ask
        // requests again and parks.
        host.answerPermission(false);
        assertEquals(false, host.last("result", "jd/native", "posePermission").value);
        assertEquals(null, host.activity.getPermissionCallback());
        assertEquals(null, call("posePermission", null)); // a later ask parks again
        host.answerPermission(true);
        assertEquals(true, host.last("result", "jd/native", "posePermission").value);
    }

    @Test
    public void poseStartNeedsPermissionAndACamera() {
        // Errors come back as "code message" strings: no_permission without the camera permission,
        // then no_camera when the permission is held but no camera is set; the tracker stays
        // stopped.
        assertEquals("no_permission null", call("poseStart", Map.of("fps", 30)).value);
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("no_camera null", call("poseStart", Map.of("fps", 30)).value);
        assertFalse(tracker.running);
    }

    @Test
    public void poseStartBindsTheCameraAndFramesBecomePoses() throws Exception {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraWithOneFrame();
        // With permission and a camera, poseStart replies at once, and front false leaves
        // mirroring off.
        assertEquals("result", call("poseStart", Map.of("fps", 120, "front", false)).kind);
        assertTrue(tracker.running);
        assertFalse(tracker.mirrored);
        // fps 120 is capped at 60, so the interval is 1 000 000 000 / 60 = 16 666 666 ns.
        assertEquals(1_000_000_000L / 60, tracker.minIntervalNs);
        // Waiting lets the camera's frame be analyzed and published.
        host.waitMs(100);
        Map<?, ?> pose = frames().get(0);
        assertEquals(false, pose.get("mirror"));
        double[] landmarks = (double[]) pose.get("lm");
        // The nose stands over the middle of the dark box.
        assertEquals(15.0, landmarks[0], 0.01);
        // A second start while running changes only the interval (fps clamped to 10).
        call("poseStart", Map.of("fps", 2, "front", true));
        // fps 2 is raised to 10, giving 100 000 000 ns; front true is ignored because the tracker
        // is already running.
        assertEquals(100_000_000L, tracker.minIntervalNs);
        assertFalse(tracker.mirrored);
    }

    @Test
    public void poseStopResetsEverything() throws Exception {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraWithOneFrame();
        call("poseStart", Map.of("fps", 30));
        int generation = tracker.generation;
        assertEquals(null, call("poseStop", null).value);
        assertFalse(tracker.running);
        // poseStop raises generation by one and drops the executor and the camera provider.
        assertEquals(generation + 1, tracker.generation);
        assertEquals(null, tracker.executor);
        assertEquals(null, tracker.cameraProvider);
        int seen = frames().size();
        // No further frames arrive after the stop.
        host.waitMs(100);
        assertEquals(seen, frames().size());
    }

    @Test
    public void aStartOvertakenByAStopIsCancelled() throws Exception {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        cameraWithOneFrame();
        // Both calls are made before idling, so the stop overtakes the start and the start call
        // ends with error cancelled.
        host.call("jd/native", "poseStart", Map.of("fps", 30));
        host.call("jd/native", "poseStop", null);
        host.idle();
        assertEquals("error:cancelled null", host.last("error", "jd/native", "poseStart").value);
        assertFalse(tracker.running);
    }

    private PoseDetector detector() {
        return PoseDetection.getClient(new PoseDetectorOptions.Builder().setDetectorMode(PoseDetectorOptions.STREAM_MODE).build());
    }

    /**
     * Hands one frame straight to CameraTask, with no camera involved, then idles so the published
     * result is recorded.
     */
    private void analyze(FrameProxy frame) {
        new CameraTask(7, tracker, detector()).processFrame(frame);
        host.idle();
    }

    @Test
    public void framesAreThrottledAndOneIsInFlight() {
        // The last frame was 60 ms ago against a 50 ms minimum, so first passes; early comes right
        // after it and is throttled.
        tracker.running = true;
        tracker.minIntervalNs = 50_000_000L;
        tracker.lastFrameNs = android.os.SystemClock.elapsedRealtimeNanos() - 60_000_000L;
        FrameProxy first = frame(5, 5, 30, 50, 0), early = frame(5, 5, 30, 50, 0);
        analyze(first);
        analyze(early);
        assertEquals(1, frames().size());
        // Both frames are closed whether analyzed or skipped, and busy is cleared once the
        // analyzed frame is done.
        assertTrue(first.closed && early.closed);
        assertFalse(tracker.busy.get());
        // With the interval met but busy already set, the frame is skipped as if one were in
        // flight, and it is still closed.
        tracker.lastFrameNs = 0;
        tracker.busy.set(true);
        FrameProxy busy = frame(5, 5, 30, 50, 0);
        analyze(busy);
        assertTrue(busy.closed);
        assertEquals(1, frames().size());
    }

    @Test
    public void rotatedFramesSwapWidthAndHeight() {
        tracker.running = true;
        // A 90-degree rotation reports width 60 and height 40.
        analyze(frame(5, 5, 30, 50, 90));
        Map<?, ?> pose = frames().get(0);
        assertEquals(60, pose.get("w"));
        assertEquals(40, pose.get("h"));
        assertEquals(5_000L, pose.get("t"));
    }

    @Test
    public void landmarksTakeFourSlotsByTypeOrNoneWhenNoBody() {
        tracker.running = true;
        // A box filling the whole frame gives a body: 33 landmarks times 4 slots makes 132 values.
        analyze(frame(0, 0, 39, 59, 0));
        double[] landmarks = (double[]) frames().get(0).get("lm");
        assertEquals(132, landmarks.length);
        // Landmark 11 (left shoulder) at slots 44..47: x, y, z, in-frame likelihood.
        assertEquals(0.68 * 39, landmarks[44], 0.01);
        assertEquals(0.22 * 59, landmarks[45], 0.01);
        assertEquals(1.0, landmarks[47], 0);
        // Clearing lastFrameNs lets the next frame past the throttle; a box wholly outside the
        // 40x60 frame leaves no body, so lm is empty.
        tracker.lastFrameNs = 0;
        analyze(frame(99, 99, 99, 99, 0));
        assertEquals(0, ((double[]) frames().get(1).get("lm")).length);
    }

    @Test
    public void aFrameFinishingAfterStopIsDropped() {
        // With running false, the frame is closed and no pose is published.
        tracker.running = false;
        FrameProxy frame = frame(5, 5, 30, 50, 0);
        analyze(frame);
        assertTrue(frame.closed);
        assertTrue(frames().isEmpty());
    }
}
