/*
 * Hands out four process-wide objects: a TaskExecutor, a ConfigStore, a SchedulerHolder and a
 * MainThreadHandler. Each object is kept in the static instance field of TaskExecutor,
 * ConfigStore, SchedulerHolder or MainHandlerHolder. Each getter locks on that same class object,
 * so any other code that synchronizes on one of those classes shares its lock.
 */
package app.encoding;

import android.os.Handler;
import android.os.Looper;

import handlers.MainHandlerHolder;
import threading.ConfigStore;
import threading.MainThreadHandler;
import threading.SchedulerHolder;
import threading.TaskExecutor;

// Each getter lazily creates its shared instance with double-checked locking.
public abstract class SingletonProvider {
    public static TaskExecutor getTaskExecutor() {
        // The unlocked read lets every call after the first return without entering the monitor.
        if (TaskExecutor.instance != null) {
            return TaskExecutor.instance;
        }
        synchronized (TaskExecutor.class) {
            // Re-checking inside the lock means two first callers that both saw null still create
            // only one instance.
            if (TaskExecutor.instance == null) {
                TaskExecutor.instance = new TaskExecutor(0);
            }
        }
        return TaskExecutor.instance;
    }

    public static ConfigStore getConfigStore() {
        if (ConfigStore.instance != null) {
            return ConfigStore.instance;
        }
        synchronized (ConfigStore.class) {
            if (ConfigStore.instance == null) {
                ConfigStore.instance = new ConfigStore();
            }
        }
        return ConfigStore.instance;
    }

    public static SchedulerHolder getSchedulerHolder() {
        if (SchedulerHolder.instance != null) {
            return SchedulerHolder.instance;
        }
        synchronized (SchedulerHolder.class) {
            if (SchedulerHolder.instance == null) {
                SchedulerHolder.instance = new SchedulerHolder(0);
            }
        }
        return SchedulerHolder.instance;
    }

    public static MainThreadHandler getMainThreadHandler() {
        if (MainHandlerHolder.instance != null) {
            return MainHandlerHolder.instance;
        }
        synchronized (MainHandlerHolder.class) {
            if (MainHandlerHolder.instance == null) {
                // Looper.getMainLooper ties the wrapped Handler to the main thread, whatever
                // thread makes the first call.
                MainHandlerHolder.instance = new MainThreadHandler(new Handler(Looper.getMainLooper()));
            }
        }
        return MainHandlerHolder.instance;
    }
}
