// Compile-only stand-in for a CameraX internal (a deferred task), named by ScannerCallbacks.
package A;

public class d implements Runnable {
    public d(int kind, Object first, Object second) {}
    @Override public void run() {}
}
