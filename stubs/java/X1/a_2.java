// Compile-only stand-in for a ListenableFuture, named by ScannerCallbacks.
package X1;

public interface a_2 {
    void a(Runnable listener, java.util.concurrent.Executor executor);
}
