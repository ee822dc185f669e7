// Compile-only stand-in for an async function, named by ScannerCallbacks.
package L;

public interface a_2 {
    default X1.a_2 apply(Object input) { return null; }
}
