package app.keel;

import android.os.Handler;

import app.vibration.HapticsController;

import base.VoidResult;

import callbacks.BiCallback;

import local.nintendo.jd_native_controller.MainActivity;

public final class RumbleCallback implements BiCallback {
    public final HapticsController bridge;

    public RumbleCallback(HapticsController bridge) {
        this.bridge = bridge;
    }

    /**
     * o1 must be an Integer player index and o2 a Long delay. The reset is posted to the
     * controller's Handler, so it runs on that handler's thread.
     */
    @Override
    public final Object call(Object o1, Object o2) {
        int playerIndex = (Integer) o1;
        long delayMs = (Long) o2;
        int initialValue = MainActivity.INITIAL_VALUE;
        HapticsController bridge2 = this.bridge;
        Handler table = (Handler) bridge2.table;
        table.post(new RumbleDelayTask(bridge2, playerIndex, delayMs));
        return VoidResult.INSTANCE;
    }
}
