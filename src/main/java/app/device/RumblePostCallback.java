/*
 * Given a device id and a delay, posts a ScheduleResetTask to the owner's handler so the reset
 * runs on that handler's thread; p1 must be an Integer and p2 a Long, or the casts throw.
 */
package app.device;

import app.welrolix.WelroLixController;

import android.os.Handler;

import local.nintendo.jd_native_controller.MainActivity;

public final class RumblePostCallback implements w2.p_2 {
    public final WelroLixController owner;

    public RumblePostCallback(WelroLixController owner) {
        this.owner = owner;
    }

    @Override
    public final Object f(Object p1, Object p2) {
        int id = (Integer) p1;
        long delay = (Long) p2;
        int ignored = MainActivity.ZERO;
        WelroLixController owner = this.owner;
        ((Handler) owner.handler).post(new ScheduleResetTask(owner, id, delay));
        return j2.m_2.a;
    }
}
