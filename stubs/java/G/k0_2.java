// Compile-only stand-in for an output consumer, named by JoyChannelHandler.
package G;

public interface k0_2 {
    void b(l0_2 output);
}
