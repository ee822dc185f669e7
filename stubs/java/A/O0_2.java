// Compile-only stand-in for a CameraX internal surface request, named by JoyChannelHandler.
package A;

public class O0_2 {
    public Capabilities c;
    public static class Capabilities { public boolean a() { return false; } }
}
