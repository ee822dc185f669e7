// Compile-only stand-in for a CameraX internal (a camera-pipe presence fetcher), named by ScannerCallbacks.
package l;

public class F_2 {
    public Object g;
}
