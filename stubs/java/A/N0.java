// Compile-only stand-in for a CameraX internal (a capture node), named by ScannerCallbacks.
package A;

public class N0 {
    public final Object W = new Object();
    public Object V;
    public Object U;
    public Object h() { return null; }
}
