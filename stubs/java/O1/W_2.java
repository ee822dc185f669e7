// Compile-only stand-in for a thread check, named by ScannerCallbacks.
package O1;

public final class W_2 {
    public static void a() {}
}
