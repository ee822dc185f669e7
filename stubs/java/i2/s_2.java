// Compile-only stand-in for a barcode-scan error sink, named by ScannerCallbacks.
package i2;

public class s_2 {
    public void g(String message) {}
}
