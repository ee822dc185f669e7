/*
 * Takes a player index (Integer) and a delay (Long) and posts a RumbleDelayTask to the Handler
 * held in bridge.chars, so the cooldown is applied on that handler's thread.
 */
package app.keel;

import android.os.Handler;

import app.vibration.HapticsController;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

public final class RumbleCallback implements Function2 {
    public final HapticsController bridge;

    public RumbleCallback(HapticsController bridge) {
        this.bridge = bridge;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        int playerIndex = (Integer) o1;
        long delayMs = (Long) o2;
        ((Handler) bridge.chars).post(new RumbleDelayTask(bridge, playerIndex, delayMs));
        return Unit.INSTANCE;
    }
}
