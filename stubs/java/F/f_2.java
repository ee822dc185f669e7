// Compile-only stand-in for the Flutter engine's key-event response, named by ScannerCallbacks.
package F;

public interface f_2 {
    void d(boolean handled);
}
