// Compile-only stand-in for a library future adapter, named by HapticsController.
package listenable;

public final class Dispatcher {
    public final Object future;
    private Dispatcher(Object future) { this.future = future; }
    public static Dispatcher wrap(Object future) { return new Dispatcher(future); }
    public void addListener(pipeline.Callback callback, threading.MainThreadHandler handler) {}
}
