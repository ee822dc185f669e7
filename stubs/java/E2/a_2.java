// Compile-only stand-in for a function wrapper, named by ScannerCallbacks.
package E2;

public class a_2 {
    public a_2(int kind, Object target) {}
    public Object g(Object value) { return null; }
}
