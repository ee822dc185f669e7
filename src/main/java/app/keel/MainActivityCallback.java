/*
 * Adapts one Kotlin Function1 to four MainActivity actions, chosen by mode at construction. Mode 0
 * posts a packet map to the UI thread, mode 1 forwards an event map to the activity's motion event
 * sink, mode 2 posts an error text to the UI thread, and any other mode turns a haptic kind into a
 * pattern.
 */
package app.keel;

import android.app.Activity;

import java.util.Map;

import app.welrolix.ActivityRunnable;
import io.flutter.plugin.common.EventChannel;
import local.nintendo.jd_native_controller.MainActivity;

public final class MainActivityCallback implements kotlin.jvm.functions.Function1 {

    public final MainActivity activity;
    public final int mode; // 0=onJdPacket, 1=onRxEvent, 2=onError, otro=hapticForKind

    public MainActivityCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object value) {
        // The runtime type of value must match the mode: a Map for 0 and 1, a String otherwise. A
        // mismatch throws ClassCastException.
        switch (this.mode) {
            case 0 -> {
                Activity currentActivity = activity;
                @SuppressWarnings("unchecked")
                Map<String, Object> packet = (Map<String, Object>) value;

                currentActivity.runOnUiThread(new ActivityRunnable(26, currentActivity, packet));
            }
            case 1 -> {
                MainActivity currentActivity = activity;
                @SuppressWarnings("unchecked")
                Map<String, Object> event = (Map<String, Object>) value;

                EventChannel.EventSink outputEventSink = currentActivity.motionSink;
                // Events are dropped while no sink is attached.
                if (outputEventSink != null) outputEventSink.success(event);
            }
            case 2 -> {
                Activity currentActivity = activity;
                String reason = (String) value;

                currentActivity.runOnUiThread(new ActivityRunnable(28, currentActivity, reason));
            }
            default -> {
                String kind = (String) value;

                // Only this branch returns a result. The other branches end by returning Unit.
                return MainActivity.parsePattern(kind);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
