// Compile-only stand-in for a library main-thread check, named by HapticsController.
package app.encoding;

public final class ThreadGuard {
    public static void assertMainThread() {
    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) throw new IllegalStateException("Not in application's main thread");
    }
}
