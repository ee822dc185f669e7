package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Collects at most 512 sensor events under lock, three values each. Events arriving after that are
 * dropped.
 */
public final class SensorBuffer implements SensorEventListener {
    public final int capacity;
    public int count;
    public final Object lock;
    public final long[] timestamps;
    public final double[] samples;

    public SensorBuffer(int b) {
        this.capacity = b;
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
            int i2 = this.count;
            if (i2 < 512) {
                // Event timestamps are nanoseconds, so this stores microseconds.
                this.timestamps[i2] = sensorEvent.timestamp / 1000;
                double[] dArr = this.samples;
                // Event n fills samples[3n..3n+2]; for example, event 2 fills indices 6 to 8.
                int i3 = i2 * 3;
                float[] fArr = sensorEvent.values;
                dArr[i3] = fArr[0];
                dArr[i3 + 1] = fArr[1];
                dArr[i3 + 2] = fArr[2];
                this.count = i2 + 1;
            }
        }
    }
}
