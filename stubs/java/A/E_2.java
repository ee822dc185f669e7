// Compile-only stand-in for a CameraX internal (the CameraX instance), named by ScannerCallbacks.
package A;

public class E_2 {
    public Lazy n;
    public Lazy o;
    public G.Q_2 a;
    public java.util.concurrent.Executor d;
    public static class Lazy { public void f() {} public boolean a() { return false; } public Object getValue() { return null; } }
}
