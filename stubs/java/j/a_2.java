// Compile-only stand-in for a reply handler of the Flutter engine, named by ScannerCallbacks.
package j;

public interface a_2 {
    default void e(Object reply) {}
}
