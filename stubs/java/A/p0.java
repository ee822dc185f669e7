// Compile-only stand-in for a CameraX internal (an ImageProxy), named by ScannerCallbacks.
package A;

public interface p0 {
    j0_2 m();
    void close();
}
