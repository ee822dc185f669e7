// Compile-only stand-in for a barcode-scan failure handler, named by ScannerCallbacks.
package i2;

public class k_2 implements U1.f_2 {
    public k_2(q_2 session, java.util.concurrent.atomic.AtomicBoolean released, kotlin.jvm.internal.Ref.ObjectRef staged, A.H0_2 image) {}
    @Override public void onFailure(Exception e) {}
}
