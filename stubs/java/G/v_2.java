// Compile-only stand-in for CameraX's AwbState, named by ScannerCallbacks.
package G;

public enum v_2 {
    UNKNOWN, CONVERGED
}
