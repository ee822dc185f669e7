// Compile-only stand-in for a library context helper, named by VibrationCallback.
package app.compat;

public final class ContextHelper {
    public static Object from(android.content.Context context) { return context; }
}
