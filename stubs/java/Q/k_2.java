// Compile-only stand-in for a settable future, named by ScannerCallbacks.
package Q;

public class k_2 {
    public Y.i_2 o;
}
