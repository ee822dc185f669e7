/*
 * Collects sensor events into fixed arrays under one lock. Each event adds a timestamp and three
 * axis values until 512 samples are held, and later events are dropped. Nothing here resets
 * sampleCount.
 */
package app.keel;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Listener de un sensor que acumula hasta MAX_SAMPLES muestras (timestamp y
 * tres ejes) de manera thread-safe.
 */
public final class SensorBuffer implements SensorEventListener {

    static final int MAX_SAMPLES = 512;

    public final int deviceId;
    public final Object lock = new Object();
    public final long[] timestamps = new long[MAX_SAMPLES];
    /**
     * Values are interleaved x, y, z, so sample i occupies indices 3i to 3i+2. For example, sample
     * 2 occupies indices 6, 7 and 8.
     */
    public final double[] samples = new double[MAX_SAMPLES * 3];
    public int sampleCount = 0;

    public SensorBuffer(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (lock) {
            if (sampleCount >= MAX_SAMPLES) return;
            // Nanoseconds become microseconds: 1,500,000,000 ns becomes 1,500,000.
            timestamps[sampleCount] = event.timestamp / 1000L; // ns → µs
            samples[sampleCount * 3] = event.values[0];
            samples[sampleCount * 3 + 1] = event.values[1];
            samples[sampleCount * 3 + 2] = event.values[2];
            sampleCount++;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
