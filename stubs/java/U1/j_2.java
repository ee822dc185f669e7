// Compile-only stand-in for Play-services Tasks' Task, named by ScannerCallbacks.
package U1;

public abstract class j_2 {
}
