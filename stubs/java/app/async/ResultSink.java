// Compile-only stand-in for a result consumer, named by VibrationCallback.
package app.async;

public interface ResultSink {
    void accept(Object value);
}
