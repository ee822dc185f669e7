// Stand-in for Play-services Tasks' TaskImpl (named by CameraTask): completes once, then hands
// itself to every queued listener; a listener queued later runs at the next notifyListeners.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class PendingResultImpl extends PendingResult {
    public final List<ExecutorListener> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;

    public void setResult(Object value) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
        }
        notifyListeners();
    }

    public void notifyListeners() {
        List<ExecutorListener> ready;
        synchronized (this) {
            if (!complete) return;
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ExecutorListener listener : ready) listener.dispatch(this);
    }

    @Override public synchronized boolean isSuccessful() { return complete; }

    /**
     * Before completion this returns null here, where Play services' Task throws
     * IllegalStateException.
     */
    @Override public synchronized Object getResult() { return result; }

    @Override
    public PendingResult addOnSuccessListener(Executor executor, U1.g_2 listener) {
        synchronized (this) {
            listeners.add(new ExecutorListener(executor, task -> { if (task.isSuccessful()) listener.a(task.getResult()); }));
        }
        notifyListeners();
        return this;
    }
}
