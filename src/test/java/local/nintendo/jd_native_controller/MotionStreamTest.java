/*
 * Feeds synthetic sensor events through the Host harness and checks the batches emitted on
 * jd/motion. Timestamps go from nanoseconds to microseconds, and accelerometer triples are
 * flattened into one array. Each batch carries the latest gyroscope and rotation readings, a full
 * buffer flushes early, and nothing is sent while paused or after cancel. Each test listens on the
 * channel before any event is sent.
 */
package local.nintendo.jd_native_controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import dart.Host;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotionStreamTest {
    private Host host;

    @Before
    public void boot() {
        host = new Host(line -> {});
        host.listen("jd/motion");
    }

    /**
     * Only x varies; y is 0, z is 9.5 and accuracy is 3. The idle lets the work posted by the
     * event run before the test reads batches.
     */
    private void accelerometer(long ns, float x) {
        host.sensorEvent(Sensor.TYPE_ACCELEROMETER, new float[]{x, 0f, 9.5f}, ns, 3);
        host.idle();
    }

    private List<Map<?, ?>> batches() {
        return host.messages.stream().filter(m -> m.kind.equals("event") && m.channel.equals("jd/motion"))
            .map(m -> (Map<?, ?>) m.value).collect(Collectors.toList());
    }

    @Test
    public void accelerometerSamplesArriveInBatchesWithTheLatestGyroAndOrientation() {
        accelerometer(1_000_000_000L, 1f);
        // This gyroscope reading at 1.004 s falls between the first and second accelerometer
        // samples, so only the second batch can carry it.
        host.sensorEvent(Sensor.TYPE_GYROSCOPE, new float[]{0.5f, 0.25f, 0.125f}, 1_004_000_000L, 3);
        accelerometer(1_010_000_000L, 2f);
        accelerometer(1_020_000_000L, 3f);
        List<Map<?, ?>> batches = batches();
        // The second batch holds both later samples; the one at 1.020 s lies 20 ms after the first
        // flush.
        assertEquals(2, batches.size());
        // The first sample after a start flushes at once; nanoseconds become microseconds.
        assertArrayEquals(new long[]{1_000_000L}, (long[]) batches.get(0).get("t"));
        assertArrayEquals(new long[]{1_010_000L, 1_020_000L}, (long[]) batches.get(1).get("t"));
        // Samples are flattened as x, y, z in arrival order: 2, 0, 9.5 and then 3, 0, 9.5.
        assertArrayEquals(new double[]{2, 0, 9.5, 3, 0, 9.5}, (double[]) batches.get(1).get("a"), 1e-6);
        assertEquals(List.of(0.5, 0.25, 0.125), batches.get(1).get("gyro"));
        // The gyroscope timestamp is converted as well: 1_004_000_000 ns becomes 1_004_000 µs.
        assertEquals(1_004_000L, batches.get(1).get("gyroTimestampUs"));
        assertEquals(3, batches.get(1).get("accuracy"));
    }

    @Test
    public void aFullBufferFlushesBefore20Ms() {
        accelerometer(1_000_000_000L, 0f);
        // These 256 samples are 10 µs apart and span only 2.56 ms, so a batch of exactly 256 shows
        // that size, not time, forced the flush.
        for (int i = 1; i <= 256; i++) accelerometer(1_000_000_000L + i * 10_000L, i);
        List<Map<?, ?>> batches = batches();
        assertEquals(2, batches.size());
        assertEquals(256, ((long[]) batches.get(1).get("t")).length);
    }

    @Test
    public void orientationIsInDegrees() {
        // A quarter turn about the vertical axis.
        host.sensorEvent(Sensor.TYPE_ROTATION_VECTOR, new float[]{0f, 0f, (float) Math.sin(Math.PI / 4), (float) Math.cos(Math.PI / 4)}, 1L, 3);
        // The rotation vector (0, 0, sin 45°, cos 45°) is a 90° turn about z; this accelerometer
        // sample produces the batch that reports it.
        accelerometer(1_000_000_000L, 0f);
        List<?> orientation = (List<?>) batches().get(0).get("orientation");
        // The absolute value is compared, so either sign of the angle passes.
        assertEquals(90.0, Math.abs((Double) orientation.get(0)), 1e-3);
    }

    @Test
    public void noBatchAfterCancelOrPause() {
        host.pause();
        accelerometer(1_000_000_000L, 1f);
        assertTrue(batches().isEmpty());
        host.resume();
        accelerometer(2_000_000_000L, 1f);
        assertEquals(1, batches().size());
        // After cancel the listener is gone, so the count stays at the one batch sent after
        // resume.
        host.cancel("jd/motion");
        accelerometer(3_000_000_000L, 1f);
        assertEquals(1, batches().size());
    }
}
