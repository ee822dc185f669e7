// Compile-only stand-in for a coroutine launcher, named by VibrationCallback.
package app.async;

public final class Launcher {
    public static Object launch(Object scope, Object context, Object block, int start) { return null; }
}
