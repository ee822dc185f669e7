/*
 * Starts a rumble cooldown for one device: BridgeTask drops requests until uptime reaches
 * cooldownUntilMs. Clearing endTimeMs lets the first request after the cooldown skip the 25 ms
 * hold. For example, delayMs 500 at uptime 9,000 blocks requests until 9,500.
 */
package app.keel;

import android.os.SystemClock;

import app.vibration.HapticsController;

public final class RumbleDelayTask implements Runnable {
    public final HapticsController bridge;
    public final int playerIndex;
    public final long delayMs;

    public RumbleDelayTask(HapticsController bridge, int playerIndex, long delayMs) {
        this.bridge = bridge;
        this.playerIndex = playerIndex;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        RumbleState state = this.bridge.getDeviceState(this.playerIndex);
        state.cooldownUntilMs = SystemClock.uptimeMillis() + delayMs;
        state.endTimeMs = 0;
        state.lastLow = -1;
        state.lastHigh = -1;
    }
}
