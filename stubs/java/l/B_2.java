// Compile-only stand-in for a CameraX internal (a camera-pipe fetch block), named by ScannerCallbacks.
package l;

public class B_2 {
    public B_2(F_2 fetcher, Y.i_2 completer, Object continuation) {}
}
