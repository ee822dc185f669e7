// Compile-only stand-in for Play-services Tasks' main-thread executor, named by ScannerCallbacks.
package U1;

public final class l_2 {
    public static java.util.concurrent.Executor a;
}
