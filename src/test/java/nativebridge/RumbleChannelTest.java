/*
 * Checks the rumble path of jd/native for device id -1. rumbleSamples takes low and high amplitude
 * samples and plays them on the vibrator, and rumbleStop cancels playback and resets the device
 * state. rumbleInfo reports per-target counters, and destroying the activity cancels what plays.
 * Boot drains recorded effects and cancels so counts start at zero.
 */
package nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.keel.RumbleState;

import dart.Host;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shadows.ShadowRecordingVibrator;

@RunWith(RobolectricTestRunner.class)
public class RumbleChannelTest {
    private Host host;

    @Before
    public void boot() {
        host = new Host(line -> {});
        ShadowRecordingVibrator.takeEffects();
        ShadowRecordingVibrator.takeCancels();
    }

    private Object call(String method, Object args) {
        host.call("jd/native", method, args);
        host.idle();
        return host.last("result", "jd/native", method).value;
    }

    /**
     * One sample at offset 0 with the given low and high levels, addressed to id -1.
     */
    private static Map<String, Object> samples(double low, double high) {
        return Map.of("id", -1, "samples", List.of(Map.of("offsetUs", 0, "lowAmplitude", low, "highAmplitude", high)));
    }

    @Test
    public void rumbleSamplesQueuesAndPlaysOnThePhone() {
        assertEquals(true, call("rumbleSamples", samples(0.5, 0.2)));
        // The levels 0.5 and 0.2 produce one effect with amplitude 142.
        assertEquals(List.of(142), Host.describe(ShadowRecordingVibrator.takeEffects().get(0)).get("amplitudes"));
        // A batch without an id and with no samples is refused.
        assertEquals(false, call("rumbleSamples", Map.of("samples", List.of())));
        // A batch of 65 samples is refused.
        assertEquals(false, call("rumbleSamples", Map.of("id", -1, "samples", java.util.Collections.nCopies(65, Map.of()))));
    }

    @Test
    public void rumbleStopCancelsWhatPlaysAndForgetsTheLevels() {
        call("rumbleSamples", samples(1, 1));
        assertEquals(null, call("rumbleStop", Map.of("id", -1)));
        assertEquals(1, ShadowRecordingVibrator.takeCancels());
        RumbleState state = host.activity.haptics.getDeviceState(-1);
        // After the stop, lastLow is -1 and endTimeMs is 0, the reset levels.
        assertEquals(-1, state.lastLow);
        assertEquals(0, state.endTimeMs);
        // Calling rumbleStop with no arguments still answers null.
        assertEquals(null, call("rumbleStop", null));
    }

    @Test
    public void rumbleInfoCountsBatchesAndPlays() {
        call("rumbleSamples", samples(1, 1));
        // The second batch has the same levels, and the counters below show it counted but not
        // played again: 2 batches, 1 play.
        call("rumbleSamples", samples(1, 1));
        Map<?, ?> info = (Map<?, ?>) call("rumbleInfo", null);
        assertEquals(true, info.get("phoneAmplitude"));
        assertEquals(Map.of("batches", 2L, "played", 1L, "failed", false), ((Map<?, ?>) info.get("targets")).get("-1"));
        // With no controllers attached, the joycons list is empty.
        assertEquals(List.of(), info.get("joycons"));
    }

    @Test
    public void destroyStopsEveryRumble() {
        call("rumbleSamples", samples(1, 1));
        host.destroy();
        // The stop on destroy is posted, so the cancel count is read only after idling.
        host.idle();
        assertEquals(1, ShadowRecordingVibrator.takeCancels());
    }
}
