// Compile-only stand-in for a CameraX internal image source, named by JoyChannelHandler.
package A;

public class a_2 implements G.l0_2 {
}
