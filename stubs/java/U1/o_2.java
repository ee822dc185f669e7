// Compile-only stand-in for Play-services Tasks' TaskImpl, named by ScannerCallbacks.
package U1;

public abstract class o_2 extends j_2 {
    public abstract j_2 d(java.util.concurrent.Executor executor, g_2 listener);
    public abstract j_2 c(java.util.concurrent.Executor executor, f_2 listener);
    public abstract j_2 a(java.util.concurrent.Executor executor, e_2 listener);
}
