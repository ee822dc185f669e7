/*
 * Unit tests of MainActivity.parsePattern, which turns a vibration name into timing and amplitude
 * arrays, or null for a name it leaves to other effects; no Android runtime is needed.
 */
package local.nintendo.jd_native_controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import kotlin.Pair;

import org.junit.Test;

public class ParsePatternTest {
    @Test
    public void starGivesRisingPulses() {
        Pair<long[], int[]> star3 = MainActivity.parsePattern("star3");
        // The pattern is a leading 0 followed by 70 ms on/off pairs, with amplitudes rising by 14
        // per pulse from 200.
        assertArrayEquals(new long[]{0, 70, 70, 70, 70, 70, 0}, star3.getFirst());
        assertArrayEquals(new int[]{0, 200, 0, 214, 0, 228, 0}, star3.getSecond());
    }

    @Test
    public void starCountIsClampedAndABadSuffixGivesOnePulse() {
        // Three entries mean one pulse, and 11 mean five (2n + 1), so the count is held between 1
        // and 5.
        assertEquals(3, MainActivity.parsePattern("star0").getFirst().length);
        assertEquals(3, MainActivity.parsePattern("starX").getFirst().length);
        assertEquals(11, MainActivity.parsePattern("star9").getFirst().length);
    }

    @Test
    public void fifthPulseIsCappedAt255() {
        // The fifth pulse would be 200 + 4 × 14 = 256, which is capped at 255.
        assertArrayEquals(new int[]{0, 200, 0, 214, 0, 228, 0, 242, 0, 255, 0}, MainActivity.parsePattern("star5").getSecond());
    }

    @Test
    public void namedPatternsAndUnknownKinds() {
        assertArrayEquals(new long[]{0, 22, 55, 22, 55, 80}, MainActivity.parsePattern("success").getFirst());
        assertArrayEquals(new int[]{0, 200, 0, 200}, MainActivity.parsePattern("double").getSecond());
        // The click kind gets no pattern here; NativeChannelTest shows it played as a predefined
        // effect.
        assertNull(MainActivity.parsePattern("click"));
    }
}
