// Compile-only stand-in for a deferred task of a library, named by ScannerCallbacks.
package A;

public class r_2 implements Runnable {
    public r_2(int kind, Object target) {}
    @Override public void run() {}
}
