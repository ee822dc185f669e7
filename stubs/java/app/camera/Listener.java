// Compile-only stand-in for a camera-pipeline output listener, named by HapticsController.
package app.camera;

public interface Listener {
}
