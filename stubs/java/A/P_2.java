// Compile-only stand-in for a CameraX internal (an image analyzer), named by ScannerCallbacks.
package A;

public interface P_2 {
    default void c(H0_2 result) {}
}
