// Compile-only stand-in for a concurrent-futures helper, named by ScannerCallbacks.
package O1;

public final class I4 {
    public static X1.a_2 a(Object resolver) { return null; }
}
