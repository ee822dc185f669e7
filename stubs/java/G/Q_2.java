// Compile-only stand-in for a CameraX internal (the camera repository), named by ScannerCallbacks.
package G;

public class Q_2 {
    public final Object a = new Object();
    public java.util.Map<Object, G_2> b;
    public java.util.Collection<Object> c;
    public X1.a_2 d;
    public Y.i_2 e;
}
