// Compile-only stand-in for ML Kit's barcode scanner, named by ScannerCallbacks.
package com.google.mlkit.vision.barcode;

public interface BarcodeScanner {
    U1.j_2 process(com.google.mlkit.vision.common.InputImage image);
    void close();
}
