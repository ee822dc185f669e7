// Compile-only stand-in for a queued completer task, named by CameraTask.
package callbacks;

public class Dispatch implements Runnable {
    public Dispatch(int kind, futures.Request request, jobs.TaskQueue queue) {}
    @Override public void run() {}
}
