// Compile-only stand-in for a function type, named by ScannerCallbacks.
package W;

public interface c_2 {
    Object g(Object value);
}
