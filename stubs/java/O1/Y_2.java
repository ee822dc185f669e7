// Compile-only stand-in for a direct executor, named by ScannerCallbacks.
package O1;

public final class Y_2 {
    public static java.util.concurrent.Executor a() { return Runnable::run; }
}
