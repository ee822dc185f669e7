/*
 * Runs one of four deferred actions picked by kind on the object passed in as task: resetting a
 * device's rumble state in a HapticsController, sending a system UI change call, passing arg to a
 * G.r_2, or running a Runnable after setting the thread priority to arg.
 */
package app.device;

import app.keel.RumbleState;
import app.vibration.HapticsController;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final int arg;
    public final Object task;

    @Override
    public final void run() {
        switch (kind) {
            // Looks up the state keyed by arg; an effect still playing past now is cancelled, then
            // the end time is cleared and the last amplitudes set to -1.
            case 0 -> {
                HapticsController controller = (HapticsController) task;
                RumbleState state = ((HashMap<Integer, RumbleState>) controller.target).get(arg);
                if (state == null)
                    return;

                if (state.endTimeMs > SystemClock.uptimeMillis()) {
                    controller.cancelVibration(arg);
                }

                state.endTimeMs = 0L;
                state.lastLow = -1;
                state.lastHigh = -1;
            }
            case 1 -> {
                G1.c_2 host1 = (G1.c_2) ((io.flutter.plugin.platform.c_2) task).b.S;
                // Bit 4 of the visibility flags is set while the system bars are hidden.
                if ((arg & 4) == 0) {
                    ((c2.i_2) host1.Q).a("SystemChrome.systemUIChange", Arrays.asList(true), null);
                } else {
                    ((c2.i_2) host1.Q).a("SystemChrome.systemUIChange", Arrays.asList(false), null);
                }
            }
            case 2 -> ((G.r_2) task).a(arg);
            // Kind 3 from the second constructor; android.os.Process.setThreadPriority applies to
            // the thread running this task, so the priority is in place before delegate runs.
            default -> {
                Runnable delegate = (Runnable) task;
                android.os.Process.setThreadPriority(arg);
                delegate.run();
            }
        }
    }

    /**
     * kind selects the branch in run; any value other than 0, 1 or 2 falls to the default branch,
     * which expects task to be a Runnable.
     */
    public DeferredRunnable(Object task, int arg, int kind) {
        this.kind = kind;
        this.task = task;
        this.arg = arg;
    }

    public DeferredRunnable(int arg, Runnable task) {
        kind = 3;
        this.arg = arg;
        this.task = task;
    }
}
