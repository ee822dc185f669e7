// Compile-only stand-in for a CameraX internal output info, named by JoyChannelHandler.
package A;

public class n_2 {
    public boolean d;
}
