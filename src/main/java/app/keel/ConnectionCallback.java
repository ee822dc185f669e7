/*
 * Stream handler for two Flutter event channels on MainActivity, chosen by kind. Kind 0 stores the
 * motion sink and starts the sensors on listen, and clears the sink and stops the sensors on
 * cancel. Any other kind only stores or clears consoleSink, which BridgeTask reads to push console
 * messages.
 */
package app.keel;

import io.flutter.plugin.common.EventChannel;

import local.nintendo.jd_native_controller.MainActivity;

public final class ConnectionCallback implements EventChannel.StreamHandler {
    public final int kind;

    public final MainActivity activity;

    public ConnectionCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCancel(Object arguments) {
        switch (kind) {
            case 0: {
                MainActivity t = activity;
                t.motionSink = null;
                t.stopSensors();
                return;
            }
            default: {
                // Once this is cleared, console messages built by BridgeTask are dropped.
                activity.consoleSink = null;
                return;
            }
        }
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink sink) {
        switch (kind) {
            case 0: {
                MainActivity t = activity;
                t.motionSink = sink;
                t.startSensors();
                return;
            }
            default: {
                this.activity.consoleSink = sink;
                return;
            }
        }
    }
}
