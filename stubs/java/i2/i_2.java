// Compile-only stand-in for a barcode-scan handler, named by ScannerCallbacks.
package i2;

public class i_2 {
    public void g(Object result) {}
}
