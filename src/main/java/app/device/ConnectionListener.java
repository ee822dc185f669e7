/*
 * Routes a Flutter event stream's listen and cancel calls to one of three MainActivity sinks,
 * chosen by kind: 0 sets motionSink and starts or stops the sensors, 1 sets joySink and drives the
 * input device handler, and any other value only sets consoleSink.
 */
package app.device;

import local.nintendo.jd_native_controller.MainActivity;

import app.keel.WelroLixManager;
import io.flutter.plugin.common.EventChannel;

/**
 * Binds one of three MainActivity sinks by kind. onListen and onCancel must stay mirrored so each started
 * source is stopped.
 */
public final class ConnectionListener implements EventChannel.StreamHandler {
    /**
     * Runs for each kind even if onListen never ran; the null check keeps kind 1 from failing when
     * no input device handler exists.
     */
    @Override
    public final void onCancel(Object arguments) {
        // Each case undoes what the same case in onListen did.
        switch (kind) {
            case 0 -> {
                activity.motionSink = null;
                activity.stopSensors();
            }
            case 1 -> {
                activity.joySink = null;
                WelroLixManager handler = activity.inputDeviceHandler;
                if (handler != null)
                    handler.stop();
            }
            default -> activity.consoleSink = null;
        }
    }

    /**
     * Selects the branch in both onListen and onCancel; every value other than 0 and 1 maps to the
     * console sink.
     */
    public final int kind;
    public final MainActivity activity;

    public ConnectionListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink sink) {
        switch (kind) {
            case 0 -> {
                activity.motionSink = sink;
                activity.startSensors();
            }
            case 1 -> {
                activity.joySink = sink;
                // The handler is started only while the activity reports itself resumed, otherwise
                // just the sink is stored; onCancel stops the handler whenever one exists, resumed
                // or not.
                if (activity.resumed) {
                    WelroLixManager handler = activity.inputDeviceHandler;
                    if (handler != null)
                        handler.start();
                }
            }
            default -> activity.consoleSink = sink;
        }
    }

}
