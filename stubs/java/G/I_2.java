// Compile-only stand-in for a no-op callback, named by JoyChannelHandler.
package G;

public class I_2 {
}
