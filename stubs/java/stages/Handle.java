// Compile-only stand-in for a camera-pipeline stage handle, named by HapticsController.
package stages;

public class Handle {
    public Object future;
    public void prepare() {}
}
