/*
 * Runs BridgeTask's rumble job for device id -1 straight on the test thread, then reads back the
 * effects that the recording vibrator shadow captured, each turned into a map of amplitudes and
 * timings by Host.describe. Each test builds sample points as maps, plays them through played and
 * checks both the effect and the RumbleState that HapticsController keeps for the device. That
 * state's counters and end time carry over from one play to the next within a test. Tests zero
 * endTimeMs between plays so that an earlier effect still counted as playing does not change how
 * the next request is treated.
 */
package app.keel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.os.VibrationEffect;

import app.vibration.HapticsController;

import dart.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import shadows.ShadowRecordingVibrator;

/** BridgeTask's rumble job on the phone (id -1), run as the rumble handler runs it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTaskRumbleTest {
    private Host host;
    private HapticsController haptics;

    /**
     * A fresh Host for each test; draining the recorded effects here keeps anything played during
     * start-up out of the first played() result.
     */
    @Before
    public void boot() {
        host = new Host(line -> {});
        haptics = host.activity.haptics;
        ShadowRecordingVibrator.takeEffects();
    }

    /**
     * Values are typed Object so tests can pass strings, NaN or out-of-range offsets; when side is
     * null the key is left out rather than stored as null.
     */
    static Map<String, Object> point(Object offsetUs, Object low, Object high, String side) {
        Map<String, Object> point = new HashMap<>();
        point.put("offsetUs", offsetUs);
        point.put("lowAmplitude", low);
        point.put("highAmplitude", high);
        if (side != null) point.put("side", side);
        return point;
    }

    /**
     * Returns every effect recorded during this one run, in order; an empty list means the job
     * played nothing.
     */
    private List<Map<String, Object>> played(String side, Map<?, ?>... points) {
        new BridgeTask(haptics, -1, side, new ArrayList<>(Arrays.asList(points))).run();
        List<Map<String, Object>> seen = new ArrayList<>();
        for (VibrationEffect effect : ShadowRecordingVibrator.takeEffects()) seen.add(Host.describe(effect));
        return seen;
    }

    /**
     * Fields written through one call are read back through later ones, so each call returns the
     * same state object for the device.
     */
    private RumbleState state() { return haptics.getDeviceState(-1); }

    @Test
    public void sideFilterFallsBackToAllPointsAndBadPointsAreDropped() {
        // Only the L point plays when it is asked for; R alone falls back to every point.
        assertEquals(List.of(255), played("L", point(0, 1.0, 0.0, "L"), point(0, 0.5, 0.0, "X")).get(0).get("amplitudes"));
        // Clearing the end time makes the previous effect count as finished, so the next request
        // is not held back.
        state().endTimeMs = 0;
        assertEquals(List.of(142), played("R", point(0, 0.5, 0.0, "L")).get(0).get("amplitudes"));
        state().endTimeMs = 0;
        long before = state().playCount;
        // Each point fails a check: negative offset, offset above 1 000 000, negative amplitude,
        // string amplitude, NaN offset. With nothing left, no effect plays and playCount does not
        // move.
        assertTrue(played("any", point(-1, 1.0, 1.0, null), point(1_000_001, 1.0, 1.0, null), point(0, -0.1, 1.0, null),
            point(0, 1.0, "1", null), point(Double.NaN, 1.0, 1.0, null)).isEmpty());
        assertEquals(before, state().playCount);
    }

    @Test
    public void pointsShareMillisecondBucketsAtTheirLargestAmplitude() {
        // 2 500 and 2 999 µs share bucket 2; below 0.03 is silent, above 1 is full.
        Map<String, Object> effect = played("any", point(0, 0.02, 0.0, null), point(2_500, 0.1, 0.0, null), point(2_999, 0.5, 3.0, null)).get(0);
        assertEquals(List.of(255), effect.get("amplitudes"));
        assertEquals(List.of(62L), effect.get("timings"));
        // lastHigh records the clamped 3.0 as 255, while lastLow keeps 142 from the 0.5 point, so
        // the two bands are tracked apart even though the played step uses the larger.
        assertEquals(255, state().lastHigh);
        assertEquals(142, state().lastLow);
    }

    @Test
    public void shortOrAlikeSegmentsMergeIntoTheOneBefore() {
        // 0..3 ms is too short to stand alone; 23 ms and 43 ms differ by under 10 in both bands.
        Map<String, Object> effect = played("any", point(0, 0.2, 0.0, null), point(3_000, 0.8, 0.0, null),
            point(23_000, 0.82, 0.0, null), point(43_000, 0.3, 0.0, null)).get(0);
        // The 0..3 ms piece is absorbed into the next one and the 23 ms point joins it too, giving
        // one 43 ms step followed by a 60 ms step for the last point.
        assertEquals(List.of(43L, 60L), effect.get("timings"));
        assertEquals(List.of(214, 97), effect.get("amplitudes"));
    }

    @Test
    public void cooldownDropsRequestsAndAnUnchangedRequestWaitsForTheEnd() {
        // A 100 ms delay task puts device -1 in cooldown; a request inside it is dropped, not
        // queued.
        new RumbleDelayTask(haptics, -1, 100).run();
        assertTrue(played("any", point(0, 1.0, 1.0, null)).isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(101));
        assertEquals(1, played("any", point(0, 1.0, 1.0, null)).size());
        // 0.98 against 1.0 counts as unchanged while the first effect still plays, so nothing new
        // plays.
        assertTrue(played("any", point(0, 0.98, 1.0, null)).isEmpty());
        // After 40 more ms the previous effect has ended, and the same request now plays.
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        assertEquals(1, played("any", point(0, 0.98, 1.0, null)).size());
        // requestCount counts all four calls, including the one dropped in cooldown, while
        // playCount counts only the two that played.
        assertEquals(4, state().requestCount);
        assertEquals(2, state().playCount);
    }

    @Test
    public void allZeroCancelsOnlyWhatStillPlays() {
        played("any", point(0, 1.0, 1.0, null));
        // Drains the cancel count so only the all-zero request's cancel is measured.
        ShadowRecordingVibrator.takeCancels();
        assertTrue(played("any", point(0, 0.0, 0.0, null)).isEmpty());
        assertEquals(1, ShadowRecordingVibrator.takeCancels());
        assertEquals(0, state().lastLow);
        // With the levels already at zero nothing is playing, so a second all-zero request cancels
        // nothing.
        played("any", point(0, 0.0, 0.0, null));
        assertEquals(0, ShadowRecordingVibrator.takeCancels());
    }

    @Test
    public void withoutAmplitudeControlLevelsBecomeTheDefault() {
        // Without amplitude control, nonzero levels become VibrationEffect.DEFAULT_AMPLITUDE (-1)
        // while silent steps stay 0.
        host.vibratorAmplitude(false);
        Map<String, Object> effect = played("any", point(0, 0.0, 0.0, null), point(10_000, 0.7, 0.0, null)).get(0);
        assertEquals(List.of(0, -1), effect.get("amplitudes"));
        // The Robolectric clock stays fixed, so the end time compares exactly at 70 ms past the
        // current uptime.
        assertEquals(SystemClock.uptimeMillis() + 70, state().endTimeMs);
    }
}
