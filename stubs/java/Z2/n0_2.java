// Compile-only stand-in for a coroutine Job, named by ScannerCallbacks.
package Z2;

public interface n0_2 {
    void Q(Object handler);
}
