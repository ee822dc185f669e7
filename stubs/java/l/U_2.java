// Compile-only stand-in for a CameraX internal (a camera-pipe image processor), named by ScannerCallbacks.
package l;

public class U_2 {
    public A.N0 c;
}
