/*
 * Collects up to 512 three-axis sensor readings with microsecond timestamps into fixed arrays.
 * Writes happen under lock, and any reader of count or the arrays must hold the same lock.
 */
package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class SensorBuffer implements SensorEventListener {
    public final int deviceId;
    public int count;
    public final Object lock;
    /**
     * One timestamp per sample; samples stores three values per sample, so sample n uses slots 3n
     * to 3n+2.
     */
    public final long[] timestamps;
    public final double[] samples;

    public SensorBuffer(int deviceId) {
        this.deviceId = deviceId;
        this.lock = new Object();
        this.timestamps = new long[512];
        this.samples = new double[1536];
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        synchronized (this.lock) {
            int index = this.count;
            // Once 512 samples are stored, further events are dropped.
            if (index < 512) {
                // SensorEvent timestamps are in nanoseconds; dividing by 1000 stores microseconds.
                this.timestamps[index] = sensorEvent.timestamp / 1000;
                int offset = index * 3;
                this.samples[offset] = sensorEvent.values[0];
                this.samples[offset + 1] = sensorEvent.values[1];
                this.samples[offset + 2] = sensorEvent.values[2];
                this.count = index + 1;
            }
        }
    }
}
