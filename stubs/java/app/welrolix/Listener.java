// Compile-only stand-in for a library listener, named by VibrationCallback.
package app.welrolix;

public interface Listener {
}
