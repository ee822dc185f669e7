// Compile-only stand-in for a surface output, named by ScannerCallbacks.
package Q;

public class m_2 {
    public Y.i_2 e0;
}
