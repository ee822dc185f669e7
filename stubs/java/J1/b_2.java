// Compile-only stand-in for a logger, named by ScannerCallbacks.
package J1;

public final class b_2 {
    public static void a(String tag, String message) {}
    public static void k(String tag, String message) {}
    public static boolean f() { return false; }
}
