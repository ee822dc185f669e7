// Compile-only stand-in for a CameraX internal (a capture result), named by ScannerCallbacks.
package G;

public interface x_2 {
    u_2 h();
    t_2 e();
    v_2 f();
}
