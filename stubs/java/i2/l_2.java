// Compile-only stand-in for a barcode-scan completion handler, named by ScannerCallbacks.
package i2;

public class l_2 implements U1.e_2 {
    public l_2(java.util.concurrent.atomic.AtomicBoolean released, kotlin.jvm.internal.Ref.ObjectRef staged, A.H0_2 image) {}
    @Override public void onComplete(U1.j_2 task) {}
}
