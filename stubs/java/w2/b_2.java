// Compile-only stand-in for a function type, named by ScannerCallbacks.
package w2;

public interface b_2 {
    default Object apply_2(Object value) { return null; }
}
