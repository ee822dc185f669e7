// Compile-only stand-in for a CameraX internal (a surface callback), named by ScannerCallbacks.
package A;

public class a0_2 {
    public a0_2(int kind, Object target) {}
}
