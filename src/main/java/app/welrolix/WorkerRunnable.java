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
    public final HapticsController worker;

    public WorkerRunnable(int kind, HapticsController worker) {
        this.kind = kind;
        this.worker = worker;
    }

    @Override
    public final void run() {
        HashMap<Integer, RumbleState> states = (HashMap<Integer, RumbleState>) worker.target;
        for (Integer id : new ArrayList<>(states.keySet())) {
            new DeferredRunnable(worker, id, 0).run();
        }
    }
}
