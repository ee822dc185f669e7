// Compile-only stand-in for a coroutine launcher, named by ScannerCallbacks.
package Z2;

public final class A_2 {
    public static Object s(Object scope, Object context, Object block, int start) { return null; }
}
