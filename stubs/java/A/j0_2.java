// Compile-only stand-in for a CameraX internal (image metadata), named by ScannerCallbacks.
package A;

public interface j0_2 {
    default int d() { return 0; }
}
