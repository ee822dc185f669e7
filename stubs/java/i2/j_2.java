// Compile-only stand-in for a barcode-scan success handler, named by ScannerCallbacks.
package i2;

public class j_2 {
    public j_2(q_2 session, A.H0_2 image, com.google.mlkit.vision.common.InputImage input, java.util.concurrent.atomic.AtomicBoolean released, kotlin.jvm.internal.Ref.ObjectRef staged) {}
    public void g(Object result) {}
}
