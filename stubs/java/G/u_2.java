// Compile-only stand-in for CameraX's AfState, named by ScannerCallbacks.
package G;

public enum u_2 {
    UNKNOWN, LOCKED_FOCUSED, PASSIVE_FOCUSED
}
