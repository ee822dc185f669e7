/*
 * Drives the Joy-Con side of the app through the test Host: joyAdd and joyRemove, joyKey, joyStick
 * and joyImu inject controller input, and events published on jd/joy are read back from
 * host.messages. Most tests start with twoJoyCons, which adds the right Joy-Con, listens to jd/joy
 * and then adds the left one, so the published list covers a controller known before listening and
 * one that arrives after. Native calls on jd/native (joyScan, joyRumble, rumbleSamples,
 * rumbleInfo) go through call, which idles the host before reading the latest result. Rumble
 * checks read the vibrations captured by the JoyConParts motors, keyed by motor index.
 */
package app.keel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.VibrationEffect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dart.Host;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import shadows.JoyConParts;

@RunWith(RobolectricTestRunner.class)
public class JoyConTest {
    private Host host;

    /**
     * No channel is listened to here, so tests that need jd/joy events must listen first.
     */
    @Before
    public void boot() {
        host = new Host(line -> {});
    }

    /**
     * Messages pile up over the whole test, so this returns every matching jd/joy event so far, in
     * arrival order.
     */
    private List<Map<?, ?>> events(String e) {
        return host.messages.stream().filter(m -> m.kind.equals("event") && m.channel.equals("jd/joy"))
            .map(m -> (Map<?, ?>) m.value).filter(v -> e.equals(v.get("e"))).collect(Collectors.toList());
    }

    /**
     * The newest devices event holds the current list; with none published, get throws an
     * IndexOutOfBoundsException.
     */
    private List<?> lastDevices() {
        List<Map<?, ?>> lists = events("devices");
        return (List<?>) lists.get(lists.size() - 1).get("list");
    }

    /**
     * Idling before reading lets a reply produced by pending work reach host.messages before
     * last() looks for it.
     */
    private Object call(String method, Object args) {
        host.call("jd/native", method, args);
        host.idle();
        return host.last("result", "jd/native", method).value;
    }

    /**
     * The first-seen order puts id 7 ahead of id 5 in every list published afterwards.
     */
    private void twoJoyCons() {
        host.joyAdd(7, "R", "jc-r", "Joy-Con (R)", true, 0.736f, 2);
        host.listen("jd/joy");
        host.idle();
        host.joyAdd(5, "L", "jc-l", "Joy-Con (L)", true, 0.5f, 2);
        host.idle();
    }

    @Test
    public void listeningPublishesTheJoyConsInFirstSeenOrder() {
        twoJoyCons();
        List<?> list = lastDevices();
        Map<?, ?> right = (Map<?, ?>) list.get(0), left = (Map<?, ?>) list.get(1);
        assertEquals(7, right.get("id"));
        assertEquals("R", right.get("side"));
        // Battery is a whole percent: 0.736 from joyAdd comes back as 73, so the fraction is
        // truncated, not rounded to 74.
        assertEquals(73, right.get("battery"));
        assertEquals(true, right.get("hasImu"));
        assertEquals(2, right.get("motors"));
        // The left Joy-Con, added second, gets order 1 and slot 1.
        assertEquals(1, left.get("order"));
        assertEquals(1, left.get("slot"));
        // Removing the right Joy-Con republishes the list, and the left one moves down to slot 0.
        host.joyRemove(7);
        host.idle();
        assertEquals(1, lastDevices().size());
        assertEquals(0, ((Map<?, ?>) lastDevices().get(0)).get("slot"));
    }

    @Test
    public void aJoyConWithoutImuStillHoldsASlot() {
        // Added with no IMU, battery -1 and zero motors; it still counts as active, takes slot 0
        // and reports rumble as false.
        host.joyAdd(3, "L", "jc-x", "Joy-Con (L)", false, -1f, 0);
        host.listen("jd/joy");
        host.idle();
        Map<?, ?> joyCon = (Map<?, ?>) lastDevices().get(0);
        assertEquals(false, joyCon.get("hasImu"));
        assertEquals(true, joyCon.get("active"));
        assertEquals(0, joyCon.get("slot"));
        assertEquals(-1, joyCon.get("battery"));
        assertEquals(false, joyCon.get("rumble"));
    }

    @Test
    public void keysAreSentOncePerPressAndRelease() {
        twoJoyCons();
        // Every event on a tracked Joy-Con is consumed (true), but only the first ACTION_DOWN and
        // the ACTION_UP produce key events; the second down, with last argument 1, and
        // ACTION_MULTIPLE are swallowed.
        assertTrue(host.joyKey(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304, 0));
        assertTrue(host.joyKey(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304, 1));
        assertTrue(host.joyKey(5, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_BUTTON_A, 304, 0));
        assertTrue(host.joyKey(5, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 304, 0));
        host.idle();
        List<Map<?, ?>> keys = events("key");
        assertEquals(2, keys.size());
        assertEquals(Map.of("e", "key", "id", 5, "scan", 304, "code", KeyEvent.KEYCODE_BUTTON_A, "down", true), keys.get(0));
        assertEquals(false, keys.get(1).get("down"));
    }

    @Test
    public void anUntrackedJoyConIsConsumedSilently() {
        host.joyAdd(9, "L", "jc-9", "Joy-Con (L)", true, 0.5f, 2);
        host.idle();
        assertTrue(host.joyKey(9, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304, 0));
        host.idle();
        assertTrue(events("key").isEmpty());
    }

    @Test
    public void stickMovesPastTheDeadBandOnTheirAxes() {
        twoJoyCons();
        // Of these three left-stick readings only the first and third produce events; the middle
        // one is filtered out.
        host.joyStick(5, MotionEvent.AXIS_X, MotionEvent.AXIS_Y, 0.01f, 0f);
        host.joyStick(5, MotionEvent.AXIS_X, MotionEvent.AXIS_Y, 0.04f, 0.03f);
        host.joyStick(5, MotionEvent.AXIS_X, MotionEvent.AXIS_Y, 0.06f, 0.03f);
        // The right Joy-Con's stick is read on RX/RY; its X/Y are ignored.
        host.joyStick(7, MotionEvent.AXIS_X, MotionEvent.AXIS_Y, 0.9f, 0.9f);
        host.joyStick(7, MotionEvent.AXIS_RX, MotionEvent.AXIS_RY, -0.5f, 0.25f);
        host.idle();
        List<Map<?, ?>> sticks = events("stick");
        assertEquals(4, sticks.size());
        assertEquals(0.01, (Double) sticks.get(0).get("x"), 1e-6);
        assertEquals(0.06, (Double) sticks.get(1).get("x"), 1e-6);
        // The right Joy-Con's X/Y reading still yields an event, with x at 0.
        assertEquals(0.0, (Double) sticks.get(2).get("x"), 1e-6);
        assertEquals(-0.5, (Double) sticks.get(3).get("x"), 1e-6);
        assertEquals(0.25, (Double) sticks.get(3).get("y"), 1e-6);
    }

    @Test
    public void imuSamplesAreDrainedEvery12MsAndSentOnce() throws InterruptedException {
        twoJoyCons();
        // Two samples with nanosecond timestamps arrive in one imu event, with times in
        // microseconds (1 000 000 ns becomes 1 000) and six values in a, three per sample.
        host.joyImu(5, new float[]{0.1f, 9.8f, 0.2f}, 1_000_000L);
        host.joyImu(5, new float[]{0.2f, 9.7f, 0.3f}, 2_000_000L);
        host.waitMs(30);
        // The second wait checks that a drained batch is not sent again.
        host.waitMs(30);
        List<Map<?, ?>> imu = events("imu");
        assertEquals(1, imu.size());
        assertEquals(5, imu.get(0).get("id"));
        assertArrayEquals(new long[]{1_000L, 2_000L}, (long[]) imu.get(0).get("t"));
        assertEquals(6, ((double[]) imu.get(0).get("a")).length);
        // Cancelling the jd/joy stream unregisters the Joy-Con's sensor listener.
        host.cancel("jd/joy");
        assertFalse(JoyConParts.of(5).sensors.hasListeners());
    }

    @Test
    public void pauseAndResumeStopAndRestartTheManager() {
        twoJoyCons();
        // Pausing unregisters the sensor listeners and resuming registers them again, with no new
        // listen call.
        host.pause();
        assertFalse(JoyConParts.of(5).sensors.hasListeners());
        host.resume();
        assertTrue(JoyConParts.of(5).sensors.hasListeners());
    }

    @Test
    public void joyScanRepublishes() {
        twoJoyCons();
        int before = events("devices").size();
        // joyScan replies null and publishes exactly one more devices event.
        assertEquals(null, call("joyScan", null));
        assertEquals(before + 1, events("devices").size());
    }

    @Test
    public void joyRumblePlaysTheKindOnEveryMotorAndStartsTheCooldown() {
        twoJoyCons();
        // Kind "double" is played on each motor; amplitudes are checked on motor 0 and timings on
        // motor 1.
        assertEquals(true, call("joyRumble", Map.of("id", 5, "kind", "double")));
        Map<Integer, VibrationEffect> vibration = JoyConParts.of(5).motors.takeVibrations().get(0);
        assertEquals(List.of(0, 200, 0, 200), Host.describe(vibration.get(0)).get("amplitudes"));
        assertEquals(List.of(0L, 30L, 70L, 30L), Host.describe(vibration.get(1)).get("timings"));
        // A played rumble starts a cooldown that ends after the current uptime.
        assertTrue(host.activity.haptics.getDeviceState(5).cooldownUntilMs > android.os.SystemClock.uptimeMillis());
        // With no kind given, a single 40 ms step after a 0 ms wait plays.
        assertEquals(true, call("joyRumble", Map.of("id", 7)));
        assertEquals(List.of(0L, 40L), Host.describe(JoyConParts.of(7).motors.takeVibrations().get(0).get(0)).get("timings"));
        // An id that was never added replies false.
        assertEquals(false, call("joyRumble", Map.of("id", 42)));
    }

    @Test
    public void joyRumbleFailsWithoutMotors() {
        host.joyAdd(3, "L", "jc-x", "Joy-Con (L)", true, 0.5f, 0);
        host.listen("jd/joy");
        host.idle();
        // A Joy-Con with zero motors makes joyRumble reply false even with a kind given.
        assertEquals(false, call("joyRumble", Map.of("id", 3, "kind", "click")));
    }

    @Test
    public void rumbleSamplesSplitTheBandsOverTwoMotors() {
        twoJoyCons();
        // Samples to the right Joy-Con are split: motor 0 plays the low band and motor 1 the high
        // band, each as its own waveform.
        call("rumbleSamples", Map.of("id", 7, "samples", List.of(Map.of("offsetUs", 0, "lowAmplitude", 0.5, "highAmplitude", 0.0),
            Map.of("offsetUs", 20000, "lowAmplitude", 0.9, "highAmplitude", 0.8))));
        Map<Integer, VibrationEffect> vibration = JoyConParts.of(7).motors.takeVibrations().get(0);
        assertEquals(List.of(142, 232), Host.describe(vibration.get(0)).get("amplitudes"));
        assertEquals(List.of(0, 210), Host.describe(vibration.get(1)).get("amplitudes"));
    }

    @Test
    public void rumbleSamplesToAJoyConWithoutMotorsLogOnce() {
        host.joyAdd(3, "L", "jc-x", "Joy-Con (L)", true, 0.5f, 0);
        // Sent twice to a Joy-Con with no motors, the JDRumble warning is logged only once, and
        // rumbleInfo then marks that target as failed.
        for (int i = 0; i < 2; i++) call("rumbleSamples", Map.of("id", 3, "samples", List.of(Map.of("offsetUs", 0, "lowAmplitude", 1, "highAmplitude", 1))));
        long warnings = ShadowLog.getLogsForTag("JDRumble").stream().filter(l -> l.msg.contains("no expone motores")).count();
        assertEquals(1, warnings);
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) call("rumbleInfo", null)).get("targets")).get("3")).get("failed"));
    }

    @Test
    public void rumbleInfoListsTheJoyConsMotors() {
        twoJoyCons();
        List<?> joyCons = (List<?>) ((Map<?, ?>) call("rumbleInfo", null)).get("joycons");
        // Each rumbleInfo entry gives the Joy-Con's id, name, vibrator count and one
        // amplitude-control flag per vibrator.
        assertEquals(Map.of("id", 7, "name", "Joy-Con (R)", "vibrators", 2, "amplitude", List.of(true, true)), joyCons.get(0));
    }
}
