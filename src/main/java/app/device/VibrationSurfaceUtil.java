/*
 * Static one-call wrappers: one adds a vibrator's effect to a parallel combined vibration, and the
 * other queues a surface transaction to be applied with the next draw.
 */
package app.device;

import android.os.CombinedVibration;
import android.os.VibrationEffect;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public abstract class VibrationSurfaceUtil {
    public static void addVibratorEffect(CombinedVibration.ParallelCombination p, int i, VibrationEffect e) {
        p.addVibrator(i, e);
    }

    public static void applySurfaceTransaction(AttachedSurfaceControl a, SurfaceControl.Transaction t) {
        a.applyTransactionOnDraw(t);
    }
}
