// Compile-only stand-in for a barcode-scanner camera session, named by ScannerCallbacks.
package i2;

public class q_2 {
    public j2.c_2 s;
    public s_2 d;
    public boolean n;
    public long t;
    public boolean r;
    public Converter g;
    public com.google.mlkit.vision.barcode.BarcodeScanner l;
    public W.b_2 i;
    public static void a(java.util.concurrent.atomic.AtomicBoolean released, kotlin.jvm.internal.Ref.ObjectRef staged, A.H0_2 image) {}
    public static class Converter { public Object f(android.media.Image image, int rotation) { return null; } }
}
