// Compile-only stand-in for a CameraX internal (a camera), named by ScannerCallbacks.
package G;

public interface G_2 {
    X1.a_2 release();
}
