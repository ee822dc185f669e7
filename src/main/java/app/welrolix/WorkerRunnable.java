package app.welrolix;

import app.device.DeferredRunnable;
import app.keel.RumbleState;
import app.vibration.HapticsController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Kind 6 stops the rumble of every device the rumble host has a state for; it runs on the host's
 * handler like the single-device stop.
 */
public final class WorkerRunnable implements Runnable {
    public final int kind;
    public final HapticsController haptics;

    public WorkerRunnable(int kind, HapticsController haptics) {
        this.kind = kind;
        this.haptics = haptics;
    }

    @Override
    public final void run() {
        HashMap<Integer, RumbleState> states = (HashMap<Integer, RumbleState>) haptics.target;
        for (Integer id : new ArrayList<>(states.keySet())) {
            new DeferredRunnable(haptics, id, 0).run();
        }
    }
}
