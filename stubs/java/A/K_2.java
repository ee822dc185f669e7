// Compile-only stand-in for a CameraX internal configuration, named by JoyChannelHandler.
package A;

public class K_2 {
}
