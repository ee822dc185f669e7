// Compile-only stand-in for CameraX's CameraControl, named by ScannerCallbacks.
package G;

public interface D_2 {
}
