/*
 * Mutable per-device rumble bookkeeping read and updated by ConsoleEventTask and
 * ScheduleResetTask.
 */
package app.device;

public final class RumbleState {
    public boolean pending;
    public long playCount;
    public long requestCount;
    public long notBeforeTime;
    public long endTime;
    public int lastLowAmplitude;
    public int lastHighAmplitude;

}
