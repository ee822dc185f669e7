// Compile-only stand-in for a finished future, named by VibrationCallback.
package app.async;

public interface PendingResult {
    Object result();
}
