// Test-scope Robolectric shadow standing in for the phone's vibrator hardware: Robolectric's own
// shadow keeps only the last vibration, so this one also keeps every effect the device got, in
// order, for the Dart stand-in's "show" and for tests.
package shadows;

import android.os.SystemVibrator;
import android.os.VibrationEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemVibrator;

import java.util.ArrayList;
import java.util.List;

@Implements(value = SystemVibrator.class, isInAndroidSdk = false)
public class ShadowRecordingVibrator extends ShadowSystemVibrator {
    private static final List<VibrationEffect> effects = new ArrayList<>();
    private static int cancels;

    @Implementation(minSdk = 33)
    @Override
    protected void vibrate(int uid, String opPkg, Object effect, String reason, Object attributes) {
        synchronized (effects) { effects.add((VibrationEffect) effect); }
        super.vibrate(uid, opPkg, effect, reason, attributes);
    }

    @Implementation
    @Override
    protected void cancel() {
        synchronized (effects) { cancels++; }
        super.cancel();
    }

    /** Every effect since the last call, oldest first. */
    public static List<VibrationEffect> takeEffects() {
        synchronized (effects) {
            List<VibrationEffect> taken = new ArrayList<>(effects);
            effects.clear();
            return taken;
        }
    }

    /** How many cancels since the last call. */
    public static int takeCancels() {
        synchronized (effects) {
            int taken = cancels;
            cancels = 0;
            return taken;
        }
    }
}
