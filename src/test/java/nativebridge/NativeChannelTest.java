/*
 * Exercises the activity's jd/native method channel under Robolectric. Each call sends a method
 * through the Host harness, idles, and reads back the last result. Tests cover screen brightness
 * and the keep-screen-on flag, the Wi-Fi and multicast locks, the share and Bluetooth settings
 * intents, display refresh rates, and sensor listing. They also cover vibration effects captured
 * by a recording vibrator shadow, whose queue is drained in boot so each test sees only its own
 * effects.
 */
package nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.VibrationEffect;
import android.provider.Settings;
import android.view.WindowManager;

import dart.Host;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shadows.ShadowRecordingVibrator;

@RunWith(RobolectricTestRunner.class)
public class NativeChannelTest {
    private Host host;

    @Before
    public void boot() {
        host = new Host(line -> {});
        // Draining here discards effects recorded earlier, so later takeEffects calls return only
        // this test's effects.
        ShadowRecordingVibrator.takeEffects();
    }

    private Object call(String method, Object args) {
        host.call("jd/native", method, args);
        // The reply is posted, so idling before host.last is needed to find it.
        host.idle();
        return host.last("result", "jd/native", method).value;
    }

    private WindowManager.LayoutParams window() { return host.activity.getWindow().getAttributes(); }

    private boolean wifiLockHeld() {
        // Reflection reads the private wifiLock field; a null field counts as not held.
        android.net.wifi.WifiManager.WifiLock lock = org.robolectric.util.ReflectionHelpers.getField(host.activity, "wifiLock");
        return lock != null && lock.isHeld();
    }

    @Test
    public void reportDirectoryIsTheFilesDirectory() {
        assertEquals(host.activity.getFilesDir().getAbsolutePath(), call("reportDirectory", null));
    }

    @Test
    public void dimLowersBrightnessAndBack() {
        call("dim", true);
        assertEquals(0.02f, window().screenBrightness, 1e-6);
        // Any non-boolean argument counts as off, which restores -1, the window's "no override"
        // brightness.
        call("dim", "yes");
        assertEquals(-1f, window().screenBrightness, 1e-6);
    }

    @Test
    public void awakeKeepsScreenOnAndWifiLockTwice() {
        call("awake", true);
        // Two awake calls followed by one release must leave the lock free, so the lock is not
        // counted per call.
        call("awake", true);
        assertTrue((window().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(wifiLockHeld());
        call("awake", false);
        assertFalse((window().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(wifiLockHeld());
        // Releasing when nothing is held must leave the lock free and not fail.
        call("awake", false);
        assertFalse(wifiLockHeld());
    }

    @Test
    public void multicastLockIsCreatedOnceAndNotCounted() {
        call("multicast", true);
        android.net.wifi.WifiManager.MulticastLock lock = host.activity.getMulticastLock();
        // A second enable must reuse the same lock instance, which is checked below.
        call("multicast", true);
        assertTrue(lock.isHeld());
        assertEquals(lock, host.activity.getMulticastLock());
        call("multicast", false);
        assertFalse(lock.isHeld());
        // Disabling twice must keep the lock released and not fail.
        call("multicast", false);
        assertFalse(lock.isHeld());
    }

    @Test
    public void shareOpensAChooserWithTheDiagnostic() {
        call("share", "registro");
        Intent chooser = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent that carries a fixed subject and the given text as its
        // body.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Diagnóstico JD Local", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("registro", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bluetoothSettingsStartsTheSettingsScreen() {
        assertEquals(true, call("bluetoothSettings", null));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(host.activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void displayRefreshGivesSortedDistinctRates() {
        Map<?, ?> refresh = (Map<?, ?>) call("displayRefresh", null);
        // The current rate is 120 Hz; the supported rates come back ascending with no repeats.
        assertEquals(120.0, refresh.get("current"));
        assertEquals(Arrays.asList(60.0, 90.0, 120.0), refresh.get("supported"));
    }

    @Test
    public void sensorsListsAMissingOneAsUnavailable() {
        SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
        // With the gyroscope removed from the shadow sensor manager, its entry still appears,
        // second in the list, marked unavailable with a null name.
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        List<?> list = (List<?>) call("sensors", null);
        Map<?, ?> accelerometer = (Map<?, ?>) list.get(0), gyroscope = (Map<?, ?>) list.get(1);
        assertEquals(true, accelerometer.get("available"));
        assertEquals("Accelerometer", accelerometer.get("name"));
        assertEquals(5000, accelerometer.get("minDelayUs"));
        assertEquals(false, gyroscope.get("available"));
        assertNull(gyroscope.get("name"));
    }

    @Test
    public void vibratePlaysThePatternAndStartsTheCooldown() {
        // The star3 pattern matches ParsePatternTest. The cooldown is checked through rumbleInfo,
        // which lists target "-1", the phone id used by RumbleChannelTest.
        call("vibrate", "star3");
        List<VibrationEffect> effects = ShadowRecordingVibrator.takeEffects();
        assertEquals(1, effects.size());
        assertEquals(Arrays.asList(0L, 70L, 70L, 70L, 70L, 70L, 0L), Host.describe(effects.get(0)).get("timings"));
        assertEquals(Arrays.asList(0, 200, 0, 214, 0, 228, 0), Host.describe(effects.get(0)).get("amplitudes"));
        Map<?, ?> targets = (Map<?, ?>) ((Map<?, ?>) call("rumbleInfo", null)).get("targets");
        assertTrue(targets.containsKey("-1"));
    }

    @Test
    public void vibrateFallsBackToPredefinedAndOneShotEffects() {
        // Without amplitude control, the named kinds fall back to predefined effects.
        host.vibratorAmplitude(false);
        // The five kinds are played in order, so each index below matches one kind.
        for (String kind : new String[]{"click", "tick", "heavy", "whatever", "gold"}) call("vibrate", kind);
        List<VibrationEffect> effects = ShadowRecordingVibrator.takeEffects();
        assertEquals(VibrationEffect.EFFECT_CLICK, Host.describe(effects.get(0)).get("predefined"));
        assertEquals(VibrationEffect.EFFECT_TICK, Host.describe(effects.get(1)).get("predefined"));
        assertEquals(VibrationEffect.EFFECT_HEAVY_CLICK, Host.describe(effects.get(2)).get("predefined"));
        // An unknown kind gives a single 25 ms shot at amplitude 255.
        assertEquals(Arrays.asList(25L), Host.describe(effects.get(3)).get("timings"));
        assertEquals(Arrays.asList(255), Host.describe(effects.get(3)).get("amplitudes"));
        // Without amplitude control a pattern plays its timings at the default amplitude.
        assertEquals(Arrays.asList(0, -1, 0, -1), Host.describe(effects.get(4)).get("amplitudes"));
    }
}
