// Compile-only stand-in for a concurrent-futures completer (CallbackToFutureAdapter.Completer), named by ScannerCallbacks and JoyChannelHandler.
package Y;

public class i_2 {
}
