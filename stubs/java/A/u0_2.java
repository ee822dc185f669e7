// Compile-only stand-in for a CameraX internal (an image reader counter), named by ScannerCallbacks.
package A;

public class u0_2 {
    public final Object T = new Object();
    public int V;
    public void e(G.m0_2 reader) {}
}
