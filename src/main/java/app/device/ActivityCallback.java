/*
 * Adapts MainActivity actions to a Kotlin one-argument function whose behaviour is fixed by the
 * integer kind given at construction.
 */
package app.device;

import android.app.Activity;

import java.util.Map;

import app.welrolix.ActivityRunnable;

import local.nintendo.jd_native_controller.MainActivity;

/**
 * Routes by kind: 0 shows a string and 2 a map, both on the UI thread, while 1 returns
 * parsePattern's result directly.
 */
public final class ActivityCallback implements kotlin.jvm.functions.Function1 {
    /**
     * Any value other than 0 or 1 takes the map branch, so this int decides both the argument type
     * invoke casts to and what it returns.
     */
    public final int kind;
    public final MainActivity activity;

    public ActivityCallback(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        // Both UI-thread branches return Unit as soon as the runnable is queued and do not wait
        // for it to run.
        kotlin.Unit done = kotlin.Unit.INSTANCE;
        Activity mainActivity = this.activity;
        switch (i) {
            case 0:
                String str = (String) obj;
                // runOnUiThread posts the work when called from another thread, so invoke may be
                // called from worker threads.
                mainActivity.runOnUiThread(new ActivityRunnable(28, mainActivity, str));
                break;
            case 1:
                String str2 = (String) obj;
                return MainActivity.parsePattern(str2);
            default:
                Map map = (Map) obj;
                mainActivity.runOnUiThread(new ActivityRunnable(26, mainActivity, map));
                break;
        }
        return done;
    }
}
