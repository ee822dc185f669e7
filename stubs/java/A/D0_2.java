// Compile-only stand-in for a CameraX internal (a sensor-driven image source), named by ScannerCallbacks and JoyChannelHandler.
package A;

public class D0_2 implements G.l0_2 {
    public Object a = new Object();
    public Sensor b;
    public java.util.Collection<Object> c;
    public int d;
    public static class Sensor { public void disable() {} }
}
