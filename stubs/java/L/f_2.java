// Compile-only stand-in for a futures helper, named by ScannerCallbacks.
package L;

public final class f_2 {
    public static void e(boolean propagateCancel, X1.a_2 future, Y.i_2 completer, java.util.concurrent.Executor executor) {}
}
