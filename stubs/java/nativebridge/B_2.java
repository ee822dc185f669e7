// Compile-only stand-in for a library's camera-closed exception, named by ScannerCallbacks.
package nativebridge;

public class B_2 extends RuntimeException {
}
