// Compile-only stand-in for an image reader (ImageReaderProxy), named by ScannerCallbacks.
package G;

public interface m0_2 {
    A.p0 acquireLatestImage();
}
