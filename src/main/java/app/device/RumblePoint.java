/*
 * Holds one rumble step after bucketing, its offset in milliseconds and its low and high
 * amplitudes, with equality, hashing and text all based on these three values.
 */
package app.device;

public final class RumblePoint {
    public final long offsetMs;
    public final int lowAmplitude;
    public final int highAmplitude;

    public RumblePoint(long offsetMs, int lowAmplitude, int highAmplitude) {
        this.offsetMs = offsetMs;
        this.lowAmplitude = lowAmplitude;
        this.highAmplitude = highAmplitude;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RumblePoint point)) {
            return false;
        }
        if (this.offsetMs != point.offsetMs) {
            return false;
        }
        if (this.lowAmplitude != point.lowAmplitude) {
            return false;
        }
        return this.highAmplitude == point.highAmplitude;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (offset × 31 + low) × 31 + high; offset 2, low 3 and high 4 give
        // 2019.
        return Integer.hashCode(this.highAmplitude) + ((Integer.hashCode(this.lowAmplitude) + (Long.hashCode(this.offsetMs) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Point(offsetMs=" + this.offsetMs + ", low=" + this.lowAmplitude + ", high=" + this.highAmplitude + ")";
    }

}
