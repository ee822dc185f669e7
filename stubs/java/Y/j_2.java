// Compile-only stand-in for a concurrent-futures resolver (CallbackToFutureAdapter.Resolver); the two versions name its method u and o, named by ScannerCallbacks and JoyChannelHandler.
package Y;

public interface j_2 {
    default Object u(i_2 completer) { return null; }
    default Object o(i_2 completer) { return null; }
}
