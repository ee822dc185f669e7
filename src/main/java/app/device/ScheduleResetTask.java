/*
 * Blocks rumble for one device for delayMs: run sets notBeforeTime so ConsoleEventTask drops
 * requests until then, and clears endTime so the close-to-last skip cannot fire on the next
 * accepted request.
 */
package app.device;

import app.welrolix.WelroLixController;

import android.os.SystemClock;

public final class ScheduleResetTask implements Runnable {
    public final WelroLixController owner;
    public final int index;
    public final long delayMs;

    public ScheduleResetTask(WelroLixController owner, int index, long delayMs) {
        this.owner = owner;
        this.index = index;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        RumbleState state = owner.getRumbleState(index);
        state.notBeforeTime = SystemClock.uptimeMillis() + delayMs;
        state.endTime = 0L;
        state.lastLowAmplitude = -1;
        state.lastHighAmplitude = -1;
    }
}
