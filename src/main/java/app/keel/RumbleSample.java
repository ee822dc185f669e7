/*
 * Immutable rumble point with value equality over the offset and both amplitudes. BridgeTask
 * builds one per millisecond bucket, in ascending offset order.
 */
package app.keel;

/**
 Punto de rumble: desplazamiento en milisegundos y amplitudes de las bandas baja y alta.
 */
public final class RumbleSample {
    /**
     * Millisecond bucket: the microsecond offset divided by 1000 and truncated.
     */
    public final long offsetMs;
    public final int lowAmplitude;
    public final int highAmplitude;

    public RumbleSample(long offsetMs, int lowAmplitude, int highAmplitude) {
        this.offsetMs = offsetMs;
        this.lowAmplitude = lowAmplitude;
        this.highAmplitude = highAmplitude;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RumbleSample)) {
            return false;
        }
        RumbleSample other2 = (RumbleSample) other;
        if (this.offsetMs != other2.offsetMs) {
            return false;
        }
        if (this.lowAmplitude != other2.lowAmplitude) {
            return false;
        }
        return this.highAmplitude == other2.highAmplitude;
    }

    @Override
    public final int hashCode() {
        // Combines the three fields with the usual multiplier of 31, so equal samples give equal
        // hashes.
        return Integer.hashCode(this.highAmplitude) + ((Integer.hashCode(this.lowAmplitude) + (Long.hashCode(this.offsetMs) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The text is labelled Point, not RumbleSample.
        return "Point(offsetMs=" + this.offsetMs + ", low=" + this.lowAmplitude + ", high=" + this.highAmplitude + ")";
    }
}
