// Compile-only stand-in for a library precondition helper, named by HapticsController.
package app.encoding;

public final class Checks {
    public static void check(String message, boolean condition) {
    if (!condition) throw new IllegalArgumentException(message);
    }
}
