/*
 * Turns raw sensor angles from OrientationEventListener into quarter-turn rotations and pushes
 * them to one of two targets. In mode 0, a RotationState is updated and its registered callbacks
 * are told of each change. In mode 1, a RotationTarget is updated, applies the rotation, and
 * reruns its update task twice with delays.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.OrientationEventListener;

import java.util.Iterator;

import collections.Lists;
import ui.RotationTarget;

public final class DeviceOrientationListener extends OrientationEventListener {

    /**
     * 0 means target is a RotationState; any other value means it is a RotationTarget.
     */
    public final int mode;

    public final Object target;

    public DeviceOrientationListener(Context context, RotationState state) {
        super(context);

        mode = 0;
        target = state;
    }

    public DeviceOrientationListener(RotationTarget rotationTarget, Activity activity) {
        super(activity);

        mode = 1;
        target = rotationTarget;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        switch (mode) {
            case 0: {
                int rotation;
                // -1 means the angle is unknown, so it is ignored in both modes.
                if (orientation != -1) {
                    RotationState rotationState = (RotationState) target;
                    if (rotationState.rotation == -1) {
                        // Bands with no prior rotation: [0,45) gives 0, [45,135) gives 3,
                        // [135,225) gives 2, [225,315) gives 1, and [315,360) gives 0.
                        rotation = (orientation < 0 || orientation >= 45) ? (45 > orientation || orientation >= 135) ? (135 > orientation || orientation >= 225) ? (225 > orientation || orientation >= 315) ? 0 : 1 : 2 : 3 : 0;
                    } else {
                        // once a rotation is known, angles between the bands keep it
                        rotation = ((orientation >= 0 && orientation < 40) || (320 <= orientation && orientation < 360)) ? 0 : (50 > orientation || orientation >= 130) ? (140 > orientation || orientation >= 220) ? (230 > orientation || orientation >= 310) ? rotationState.rotation : 1 : 2 : 3;
                    }
                    // For example, with the rotation at 0, an angle of 47 keeps 0, while 52
                    // switches it to 3.
                    RotationState rotationState2 = (RotationState) target;
                    if (rotationState2.rotation != rotation) {
                        rotationState2.rotation = rotation;
                        Iterable snapshot;
                        // Callbacks are copied under the lock and called after it is released, so
                        // a callback is never run while the lock is held.
                        synchronized (rotationState2.lock) {
                            snapshot = Lists.toList(rotationState2.callbacks.values());
                        }
                        Iterator it = snapshot.iterator();
                        while (it.hasNext()) {
                            ((RotationCallback) it.next()).onRotation(rotation);
                        }
                    }
                }
                return;
            }
            default: {
                RotationTarget rotationTarget = (RotationTarget) target;
                if (orientation != -1) {
                    // 300 gives 345/90 = 3; 330 gives 375/90 = 4, and 4 % 4 = 0; 50 gives 95/90 =
                    // 1.
                    int quarterTurns = (orientation + 45) / 90 % 4;
                    if (quarterTurns != rotationTarget.rotation) {
                        rotationTarget.rotation = quarterTurns;
                        rotationTarget.applyRotation();
                        Handler handler = rotationTarget.handler;
                        UpdateTask runnable = rotationTarget.updateTask;
                        // The same runnable is posted twice, once 150 ms and once 500 ms after the
                        // change, so it runs twice.
                        handler.postDelayed(runnable, 150L);
                        handler.postDelayed(runnable, 500L);
                    }
                }
            }
        }
    }
}
