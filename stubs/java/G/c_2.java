// Compile-only stand-in for a CameraX camera control, named by ScannerCallbacks.
package G;

public class c_2 implements D_2 {
    public void h(float ratio) {}
}
