// Compile-only stand-in for CameraX's Camera, named by ScannerCallbacks.
package W;

public interface b_2 {
    G.D_2 p();
}
