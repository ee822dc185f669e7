/*
 * Packs four unrelated callbacks behind one Kotlin function, picked by kind, with first, second
 * and third holding each one's inputs. Kind 0 turns a vibrator id into a waveform effect suited to
 * that vibrator's amplitude support. Kind 1 registers a listener with a registry. Kind 2 passes a
 * finished result, or its failure, to a sink and a task. Any other kind launches a recovery job
 * when the failure is a CodedException with code 3.
 */
package app.device;

import app.async.CompletableTask;
import app.async.Launcher;
import app.async.PendingResult;
import app.async.ResultSink;
import app.welrolix.CodedException;
import app.welrolix.Listener;
import app.state.Controller;
import app.state.Entry;
import app.state.RecoveryJob;
import app.state.Signal;

import android.content.Context;
import android.os.VibratorManager;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class VibrationCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public VibrationCallback(Object a, Object b, Object c, int i) {
        this.kind = i;
        this.first = a;
        this.second = b;
        this.third = c;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                VibratorManager vm = (VibratorManager) this.first;
                long[] timings = (long[]) this.second;
                int[] amps = (int[]) this.third;
                // obj is the vibrator id, and that vibrator's amplitude support decides whether
                // amplitudes pass through unchanged.
                boolean hasAmp = vm.getVibrator((Integer) obj).hasAmplitudeControl();
                ArrayList arrayList = new ArrayList(amps.length);
                for (int a : amps) {
                    // Without amplitude control any non-zero amplitude falls back to the default
                    if (!hasAmp && a != 0) {
                        // -1 is VibrationEffect.DEFAULT_AMPLITUDE; e.g. [0, 255, 0, 128] becomes
                        // [0, -1, 0, -1], so the zero entries stay off segments.
                        a = -1;
                    }
                    arrayList.add(Integer.valueOf(a));
                }
                // Repeat index -1 plays the waveform once; timings and amplitudes must have the
                // same length or createWaveform throws.
                return android.os.VibrationEffect.createWaveform(timings, kotlin.collections.CollectionsKt.toIntArray(arrayList), -1);
            case 1:
                app.registry.ListenerRegistry registry = (app.registry.ListenerRegistry) this.first;
                Listener listener = (Listener) this.second;
                Context context = (Context) this.third;
                Void v = (Void) obj;
                // The context is wrapped by ContextHelper.from before registration, and the Void
                // argument is returned unchanged.
                registry.add(listener, app.compat.ContextHelper.from(context));
                return v;
            case 2:
                PendingResult pending = (PendingResult) this.first;
                CompletableTask task = (CompletableTask) this.second;
                ResultSink sink = (ResultSink) this.third;
                Throwable th = (Throwable) obj;
                kotlin.Unit done = kotlin.Unit.INSTANCE;
                // A null throwable means success, and the result goes to the sink before the task
                // completes.
                if (th != null) {
                    // Cancellation is kept apart from failure, so the task ends cancelled rather
                    // than failed.
                    if (th instanceof CancellationException) {
                        task.cancel((CancellationException) th);
                    } else {
                        task.fail(th);
                    }
                } else {
                    sink.accept(pending.result());
                    task.complete(done);
                }
                return done;
            default:
                Controller controller = (Controller) this.first;
                Entry entry = (Entry) this.third;
                Throwable th2 = (Throwable) obj;
                // Only a CodedException with code 3 leads to recovery; any other throwable,
                // including null, makes invoke throw.
                if (!(th2 instanceof CodedException) || ((CodedException) th2).code != 3) {
                    throw null;
                }
                // The recovery job gets the controller and entry and runs in the controller
                // owner's scope.
                Launcher.launch(controller.owner.scope, null, new RecoveryJob(controller, entry, null, null), 3);
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Always gives kind 3, with controller in first and entry in third, the two fields the default
     * branch reads.
     */
    public VibrationCallback(Controller controller, PendingResult pending, Signal signal, Entry entry) {
        this.kind = 3;
        this.first = controller;
        this.second = pending;
        this.third = entry;
    }
}
