// Test-scope stand-in for a Joy-Con's own sensor manager (part of the device): Robolectric's
// SensorManager shadow keeps one sensor list and one listener list for every manager, so the
// phone and each Joy-Con would share them. This one holds the Joy-Con's accelerometer only and
// delivers each sample the host pushes on the handler its listener registered with.
package shadows;

import android.hardware.HardwareBuffer;
import android.hardware.Sensor;
import android.hardware.SensorAdditionalInfo;
import android.hardware.SensorDirectChannel;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.MemoryFile;

import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JoyConSensors extends SensorManager {
    private final Sensor accelerometer;
    private final Map<SensorEventListener, Handler> listeners = new LinkedHashMap<>();

    JoyConSensors(Sensor accelerometer) {
        this.accelerometer = accelerometer;
    }

    /** The accelerometer measures values at timestampNs; each listener hears it on its handler. */
    public void deliver(float[] values, long timestampNs) {
        if (accelerometer == null) return;
        List<Map.Entry<SensorEventListener, Handler>> targets;
        synchronized (listeners) { targets = new ArrayList<>(listeners.entrySet()); }
        for (Map.Entry<SensorEventListener, Handler> target : targets) {
            android.hardware.SensorEvent event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values.clone())
                .setTimestamp(timestampNs).setAccuracy(SENSOR_STATUS_ACCURACY_HIGH).build();
            target.getValue().post(() -> target.getKey().onSensorChanged(event));
        }
    }

    public boolean hasListeners() {
        synchronized (listeners) { return !listeners.isEmpty(); }
    }

    @Override
    public Sensor getDefaultSensor(int type) {
        return type == Sensor.TYPE_ACCELEROMETER ? accelerometer : null;
    }

    @Override
    public List<Sensor> getSensorList(int type) {
        return accelerometer != null && (type == Sensor.TYPE_ALL || type == Sensor.TYPE_ACCELEROMETER) ? List.of(accelerometer) : Collections.emptyList();
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs, Handler handler) {
        if (sensor == null || sensor != accelerometer) return false;
        synchronized (listeners) { listeners.put(listener, handler != null ? handler : new Handler(Looper.getMainLooper())); }
        return true;
    }

    @Override
    public boolean registerListener(SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        return registerListener(listener, sensor, samplingPeriodUs, null);
    }

    @Override
    public void unregisterListener(SensorEventListener listener) {
        synchronized (listeners) { listeners.remove(listener); }
    }

    @Override
    public void unregisterListener(SensorEventListener listener, Sensor sensor) {
        unregisterListener(listener);
    }

    @Override protected List<Sensor> getFullSensorList() { return getSensorList(Sensor.TYPE_ALL); }
    @Override protected List<Sensor> getFullDynamicSensorList() { return Collections.emptyList(); }
    @Override protected void unregisterListenerImpl(SensorEventListener listener, Sensor sensor) { unregisterListener(listener); }
    @Override protected boolean registerListenerImpl(SensorEventListener listener, Sensor sensor, int delayUs, Handler handler, int maxBatchReportLatencyUs, int reservedFlags) { return registerListener(listener, sensor, delayUs, handler); }
    /**
     * Flush always fails here, so listeners never get onFlushCompleted. The platform's
     * SensorManager returns true when a flush request succeeds and later calls onFlushCompleted.
     */
    @Override protected boolean flushImpl(SensorEventListener listener) { return false; }
    @Override protected SensorDirectChannel createDirectChannelImpl(MemoryFile memoryFile, HardwareBuffer hardwareBuffer) { return null; }
    @Override protected void destroyDirectChannelImpl(SensorDirectChannel channel) {}
    @Override protected int configureDirectChannelImpl(SensorDirectChannel channel, Sensor sensor, int rate) { return 0; }
    @Override protected void registerDynamicSensorCallbackImpl(DynamicSensorCallback callback, Handler handler) {}
    @Override protected void unregisterDynamicSensorCallbackImpl(DynamicSensorCallback callback) {}
    @Override protected boolean requestTriggerSensorImpl(TriggerEventListener listener, Sensor sensor) { return false; }
    @Override protected boolean cancelTriggerSensorImpl(TriggerEventListener listener, Sensor sensor, boolean disable) { return false; }
    @Override protected boolean initDataInjectionImpl(boolean enable, int mode) { return false; }
    @Override protected boolean injectSensorDataImpl(Sensor sensor, float[] values, int accuracy, long timestamp) { return false; }
    @Override protected boolean setOperationParameterImpl(SensorAdditionalInfo parameter) { return false; }
}
