// Test-scope stand-in for a Joy-Con's hardware (a device): the parts Android asks an InputDevice
// for, kept by device id. A Joy-Con the host declares has an accelerometer in its own sensor
// manager (the host pushes its samples), a battery, and motors with amplitude control that keep
// every vibration they get. Any other input device has none of these.
package shadows;

import android.content.Context;
import android.hardware.BatteryState;
import android.hardware.Sensor;
import android.os.CombinedVibration;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.SparseArray;

import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class JoyConParts {
    private static final Map<Integer, JoyConParts> byId = new ConcurrentHashMap<>();

    public final JoyConSensors sensors;
    public final BatteryState battery;
    public final Motors motors;

    private JoyConParts(Context context, boolean imu, float capacity, int motorCount) {
        Sensor accelerometer = null;
        if (imu) {
            accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            shadowOf(accelerometer).setName("Joy-Con Accelerometer");
            shadowOf(accelerometer).setMaximumRange(78.4f);
            ReflectionHelpers.setField(accelerometer, "mResolution", 0.0024f);
        }
        sensors = new JoyConSensors(accelerometer);
        battery = new Battery(capacity);
        motors = new Motors(motorCount);
    }

    /** Declares the parts of the device with that id; capacity below 0 means no battery. */
    public static JoyConParts declare(Context context, int id, boolean imu, float capacity, int motorCount) {
        JoyConParts parts = new JoyConParts(context, imu, capacity, motorCount);
        byId.put(id, parts);
        return parts;
    }

    public static JoyConParts of(int id) { return byId.get(id); }

    public static void forget(int id) { byId.remove(id); }

    static final class Battery extends BatteryState {
        private final float capacity;

        Battery(float capacity) { this.capacity = capacity; }

        @Override public boolean isPresent() { return capacity >= 0; }

        /**
         * A present battery always reports discharging here, whatever its capacity; an absent one
         * reports unknown status and NaN capacity.
         */
        @Override public int getStatus() { return capacity >= 0 ? STATUS_DISCHARGING : STATUS_UNKNOWN; }

        @Override public float getCapacity() { return capacity >= 0 ? capacity : Float.NaN; }
    }

    /** The device's motors; each vibration is kept as motor id to effect. */
    public static final class Motors extends VibratorManager {
        private final Motor[] motors;
        private final List<Map<Integer, VibrationEffect>> vibrations = new ArrayList<>();
        private int cancels;

        Motors(int count) {
            motors = new Motor[count];
            for (int i = 0; i < count; i++) motors[i] = new Motor(this, i);
        }

        @Override public int[] getVibratorIds() {
            int[] ids = new int[motors.length];
            for (int i = 0; i < ids.length; i++) ids[i] = i;
            return ids;
        }

        /**
         * An id outside 0..count-1 throws ArrayIndexOutOfBoundsException here, where Android's
         * VibratorManager gives a vibrator with no hardware.
         */
        @Override public Vibrator getVibrator(int id) { return motors[id]; }

        @Override public Vibrator getDefaultVibrator() { return motors.length > 0 ? motors[0] : new Motor(this, -1); }

        /**
         * Nothing vibrates here; the effect is only recorded, and a combination that is neither
         * Mono nor Stereo, such as a sequential one, is kept as an empty map.
         */
        @Override
        public void vibrate(int uid, String opPkg, CombinedVibration effect, String reason, VibrationAttributes attributes) {
            Map<Integer, VibrationEffect> perMotor = new LinkedHashMap<>();
            if (effect instanceof CombinedVibration.Mono) {
                for (int id : getVibratorIds()) perMotor.put(id, ((CombinedVibration.Mono) effect).getEffect());
            } else if (effect instanceof CombinedVibration.Stereo) {
                SparseArray<VibrationEffect> effects = ((CombinedVibration.Stereo) effect).getEffects();
                for (int i = 0; i < effects.size(); i++) perMotor.put(effects.keyAt(i), effects.valueAt(i));
            }
            synchronized (vibrations) { vibrations.add(perMotor); }
        }

        @Override public void cancel() { synchronized (vibrations) { cancels++; } }

        /**
         * The usage filter is ignored here, so this counts as a cancel of everything, while
         * Android cancels only vibrations of the filtered usages.
         */
        @Override public void cancel(int usageFilter) { cancel(); }

        /** Every vibration since the last call, oldest first. */
        public List<Map<Integer, VibrationEffect>> takeVibrations() {
            synchronized (vibrations) {
                List<Map<Integer, VibrationEffect>> taken = new ArrayList<>(vibrations);
                vibrations.clear();
                return taken;
            }
        }

        public int takeCancels() {
            synchronized (vibrations) {
                int taken = cancels;
                cancels = 0;
                return taken;
            }
        }
    }

    static final class Motor extends Vibrator {
        private final Motors owner;
        private final int id;

        Motor(Motors owner, int id) {
            this.owner = owner;
            this.id = id;
        }

        @Override public boolean hasVibrator() { return id >= 0; }

        @Override public boolean hasAmplitudeControl() { return id >= 0; }

        @Override
        public void vibrate(int uid, String opPkg, VibrationEffect effect, String reason, VibrationAttributes attributes) {
            owner.vibrate(uid, opPkg, CombinedVibration.startParallel().addVibrator(id, effect).combine(), reason, attributes);
        }

        @Override public void cancel() { owner.cancel(); }

        @Override public void cancel(int usageFilter) { owner.cancel(); }
    }
}
