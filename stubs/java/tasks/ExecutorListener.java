// Stand-in for Play-services Tasks' listener holder (named by CameraTask): runs a completion
// listener on its executor.
package tasks;

import java.util.concurrent.Executor;

public final class ExecutorListener {
    public final Executor executor;
    public final CompleteListener listener;

    public ExecutorListener(Executor executor, CompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void dispatch(PendingResult task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
