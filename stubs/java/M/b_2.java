// Compile-only stand-in for a CameraX internal (camera2 metadata), named by ScannerCallbacks.
package M;

public class b_2 implements A.j0_2 {
    public G.x_2 a;
}
