// Compile-only stand-in for a CameraX internal (CameraX instance), named by JoyChannelHandler.
package A;

public class F_2 {
    public java.util.concurrent.Executor d;
}
