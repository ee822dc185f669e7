// Compile-only stand-in for a CameraX internal (a surface provider), named by ScannerCallbacks.
package A;

public interface x0_2 {
    default void d(P0_2 request) {}
}
