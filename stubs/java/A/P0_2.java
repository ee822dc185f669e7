// Compile-only stand-in for a CameraX internal (a SurfaceRequest), named by ScannerCallbacks.
package A;

public class P0_2 {
    public android.util.Size b;
    public void a(android.view.Surface surface, java.util.concurrent.Executor executor, F.c_2 listener) {}
}
