// Compile-only stand-in for a surface-release callback, named by ScannerCallbacks.
package F;

public class c_2 {
    public c_2(int kind, Object target) {}
}
