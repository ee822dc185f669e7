// Compile-only stand-in for a barcode-scanner detection speed, named by ScannerCallbacks.
package j2;

public enum c_2 {
    NO_DUPLICATES, NORMAL, UNRESTRICTED
}
