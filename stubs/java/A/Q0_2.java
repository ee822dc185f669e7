// Compile-only stand-in for a CameraX internal (a capture request), named by ScannerCallbacks.
package A;

public class Q0_2 {
}
