// Compile-only stand-in for an immediate future, named by ScannerCallbacks.
package L;

public final class h_2 {
    public static X1.a_2 V;
}
