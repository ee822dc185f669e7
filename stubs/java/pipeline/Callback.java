// Compile-only stand-in for a camera-pipeline output callback, named by HapticsController.
package pipeline;

public final class Callback {
    public final Object listener;
    public final int index;
    public Callback(Object listener, int index) { this.listener = listener; this.index = index; }
}
