/*
 * Mutable per-device rumble state shared by BridgeTask and RumbleDelayTask; its times are in
 * uptime milliseconds.
 */
package app.keel;

public final class RumbleState {
    public boolean active;
    public long endTimeMs;
    public int lastLow;
    public int lastHigh;
    public long cooldownUntilMs;
    public long requestCount;
    public long playCount;
}
