// Compile-only stand-in for an image-available listener, named by ScannerCallbacks and JoyChannelHandler.
package G;

public interface l0_2 {
    default void b(m0_2 reader) {}
}
