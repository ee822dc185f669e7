// Compile-only stand-in for CameraX's AeState, named by ScannerCallbacks.
package G;

public enum t_2 {
    UNKNOWN, CONVERGED
}
