// Compile-only stand-in for a coroutine deferred, named by VibrationCallback.
package app.async;

public class CompletableTask {
    public void cancel(java.util.concurrent.CancellationException e) {}
    public void fail(Throwable t) {}
    public void complete(Object value) {}
}
