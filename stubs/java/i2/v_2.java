// Compile-only stand-in for a barcode-scanner plugin, named by ScannerCallbacks.
package i2;

public class v_2 {
    public q_2 d0;
}
