package app.keel;

import channel.EventSink;
import channel.EventStreamHandler;

import local.nintendo.jd_native_controller.MainActivity;

/**
 * Kind 0 binds the sensor stream and starts or stops sensors with it. Any other kind binds the
 * listener that BridgeTask messages go to.
 */
public final class ConnectionCallback implements EventStreamHandler {
    public final int kind;

    public final MainActivity activity;

    public ConnectionCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        switch (kind) {
            case 0: {
                MainActivity t = activity;
                t.sensorSink = null;
                t.stopSensors();
                return;
            }
            default: {
                activity.pendingListener = null;
                return;
            }
        }
    }

    @Override
    public final void onListen(EventSink sink) {
        switch (kind) {
            case 0: {
                MainActivity t = activity;
                t.sensorSink = sink;
                t.startSensors();
                return;
            }
            default: {
                this.activity.pendingListener = sink;
                return;
            }
        }
    }
}
